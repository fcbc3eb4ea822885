package com.dk.qingdaobus.bean;

/**
 * A running bus and where it is.
 */
public class BusRealTimeInfo {

    private String BusName;
    private LocationPoint BusPostion;

    public String getBusName() {
        return BusName;
    }

    public LocationPoint getBusPostion() {
        return BusPostion;
    }
}
