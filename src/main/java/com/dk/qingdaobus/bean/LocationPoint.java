/*
 * An immutable latitude and longitude pair.
 */
package com.dk.qingdaobus.bean;

/**
 * A point on the map.
 */
public class LocationPoint {

    private double Latitude;
    private double Longitude;

    /**
     * Longitude comes first here, the opposite of the getters' order: new LocationPoint(120.3,
     * 36.0) gives latitude 36.0 and longitude 120.3.
     */
    public LocationPoint(double longitude, double latitude) {
        Longitude = longitude;
        Latitude = latitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
}
