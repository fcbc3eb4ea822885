/*
 * A favourite station, its position and distance, and the real-time info for each favourite route,
 * as HomeFavoriteAdapter reads it. Id, name, memo and the route list have setters so they can be
 * filled in code. Distance, Lon and Lat only have getters, so they stay 0 unless filled by
 * reflection such as Gson.
 */
package com.dk.qingdaobus.bean;

import java.util.List;

/**
 * A favourite station with its favourite routes.
 */
public class FavoriteTotalBean {

    private String StationID;
    private String StationName;
    private String StationMemo;
    /**
     * Iterated directly by HomeFavoriteAdapter, so it must be set, even if only to an empty list,
     * before the station is shown.
     */
    private List<StationRealTimeInfo> Stationrealtimelist;
    private double Distance;
    private double Lon;
    private double Lat;

    public String getStationID() {
        return StationID;
    }

    public void setStationID(String stationID) {
        StationID = stationID;
    }

    public String getStationName() {
        return StationName;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public String getStationMemo() {
        return StationMemo;
    }

    public void setStationMemo(String stationMemo) {
        StationMemo = stationMemo;
    }

    public List<StationRealTimeInfo> getStationrealtimelist() {
        return Stationrealtimelist;
    }

    public void setStationrealtimelist(List<StationRealTimeInfo> stationrealtimelist) {
        Stationrealtimelist = stationrealtimelist;
    }

    public double getDistance() {
        return Distance;
    }

    public double getLon() {
        return Lon;
    }

    public double getLat() {
        return Lat;
    }
}
