/*
 * One bus's forecast at a station, filled by Gson through StationRealTimeInfo's list; each field
 * is read from the JSON key of its exact name, so a rename breaks parsing.
 */
package com.dk.qingdaobus.bean;

/**
 * A bus coming to a station: how many stations and metres away, and its state.
 */
public class RealTimeInfo {

    private String BusID;
    private String BusName;
    private String StationID;
    private String ForeCastInfo1;
    /**
     * The int fields read 0 when their key is absent, which cannot be told apart from a real 0.
     */
    private int SpaceNum;
    private int RunTime;
    private int ISLast;
    private String Distance;
    private String Temperature;
    private String AreaCongLevel;

    public String getBusID() {
        return BusID;
    }

    public String getBusName() {
        return BusName;
    }

    public String getStationID() {
        return StationID;
    }

    public String getForeCastInfo1() {
        return ForeCastInfo1;
    }

    public int getSpaceNum() {
        return SpaceNum;
    }

    public int getRunTime() {
        return RunTime;
    }

    public int getISLast() {
        return ISLast;
    }

    public String getDistance() {
        return Distance;
    }

    public String getTemperature() {
        return Temperature;
    }

    public String getAreaCongLevel() {
        return AreaCongLevel;
    }
}
