package com.dk.qingdaobus.bean;

/**
 * The line from a station to the next, as "lng,lat;lng,lat;...".
 */
public class SegStaLineDet {

    private String StationID;
    private String LineStr;

    public String getStationID() {
        return StationID;
    }

    public String getLineStr() {
        return LineStr;
    }
}
