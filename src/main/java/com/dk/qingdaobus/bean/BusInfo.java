package com.dk.qingdaobus.bean;

/**
 * A bus's state (Query_BusState/): State "1" while it runs, with its route, the station it is at
 * and its position.
 */
public class BusInfo {

    private String BusName;
    private String RouteName;
    private String State;
    private String StationName;
    private double Latitude;
    private double Longitude;

    public String getBusName() {
        return BusName;
    }

    public String getRouteName() {
        return RouteName;
    }

    public String getState() {
        return State;
    }

    public String getStationName() {
        return StationName;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
