/*
 * Pairs a station with the arrivals of its routes, built by hand through the setters; the arrival
 * list starts empty, so callers can add to it before any set.
 */
package com.dk.qingdaobus.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A nearby station with its routes' arrivals.
 */
public class StationTotalInfo {

    /**
     * Null until setStationbaseinfo is called.
     */
    private StationInfo Stationbaseinfo;
    private List<StationRealTimeInfo> Stationrealtimelist = new ArrayList<>();

    public StationInfo getStationbaseinfo() {
        return Stationbaseinfo;
    }

    public void setStationbaseinfo(StationInfo stationbaseinfo) {
        Stationbaseinfo = stationbaseinfo;
    }

    public List<StationRealTimeInfo> getStationrealtimelist() {
        return Stationrealtimelist;
    }

    public void setStationrealtimelist(List<StationRealTimeInfo> stationrealtimelist) {
        Stationrealtimelist = stationrealtimelist;
    }
}
