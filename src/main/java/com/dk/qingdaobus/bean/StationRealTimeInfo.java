/*
 * One route's arrivals at one station, parsed in lists by Gson or built by hand through the
 * setters, and grouped per station in StationTotalInfo.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A route at a station and its next buses, nearest first.
 */
public class StationRealTimeInfo {

    private String RouteID;
    private String RouteName;
    private String StationID;
    private String StationName;
    /**
     * Gson builds this class through its no-argument constructor, so these defaults hold whenever
     * a key is absent: the strings read empty and the list is empty but usable.
     */
    private String EndStaInfo = "";
    private String FirstTime = "";
    private String LastTime = "";
    private List<RealTimeInfo> RealtimeInfoList = new ArrayList<>();

    public String getRouteID() {
        return RouteID;
    }

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public String getStationID() {
        return StationID;
    }

    public void setStationID(String stationID) {
        StationID = stationID;
    }

    /**
     * StationName has no setter, so an entry built by hand keeps it null.
     */
    public String getStationName() {
        return StationName;
    }

    public String getEndStaInfo() {
        return EndStaInfo;
    }

    public void setEndStaInfo(String endStaInfo) {
        EndStaInfo = endStaInfo;
    }

    public String getFirstTime() {
        return FirstTime;
    }

    public void setFirstTime(String firstTime) {
        FirstTime = firstTime;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    /**
     * Returns the live list, so adding to it changes this object; setRealtimeInfoList swaps the
     * whole list and does not refuse null.
     */
    public List<RealTimeInfo> getRealtimeInfoList() {
        return RealtimeInfoList;
    }

    public void setRealtimeInfoList(List<RealTimeInfo> realtimeInfoList) {
        RealtimeInfoList = realtimeInfoList;
    }

    public static ArrayList<StationRealTimeInfo> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<ArrayList<StationRealTimeInfo>>(){}.getType());
    }
}
