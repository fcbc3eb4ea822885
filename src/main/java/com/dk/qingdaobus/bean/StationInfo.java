/*
 * A station as the server sends it or as code builds it; Gson fills it by exact key names,
 * StationPostion included, and CREATOR rebuilds it from a parcel.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A station: its place, note, distance from here and the congestion of the sections after it.
 */
public class StationInfo extends GsonParcelable {

    private String StationID;
    private String StationName;
    private String StationCode;
    private LocationPoint StationPostion;
    private String StationMemo;
    private String Distance;
    private List<StationSection> StationSectionList;

    /**
     * Declaring the five-argument constructor removes Java's implicit no-argument one, so this
     * keeps a way to make an empty instance.
     */
    public StationInfo() {
    }

    /**
     * Distance and StationSectionList are not set here and stay null.
     */
    public StationInfo(String stationID, String stationName, String stationCode, LocationPoint stationPostion, String stationMemo) {
        StationID = stationID;
        StationName = stationName;
        StationCode = stationCode;
        StationPostion = stationPostion;
        StationMemo = stationMemo;
    }

    public String getStationID() {
        return StationID;
    }

    public String getStationName() {
        return StationName;
    }

    /**
     * The only setter, so the name is the one field that can change after construction.
     */
    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public LocationPoint getStationPostion() {
        return StationPostion;
    }

    public String getStationMemo() {
        return StationMemo;
    }

    public String getDistance() {
        return Distance;
    }

    public List<StationSection> getStationSectionList() {
        return StationSectionList;
    }

    public static List<StationInfo> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<StationInfo>>(){}.getType());
    }

    public static final Creator<StationInfo> CREATOR = new JsonCreator<>(StationInfo.class);
}
