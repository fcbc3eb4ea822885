// Stand-in for the AMap search SDK's bus line (the SDK cannot be had here): the shape of one
// direction of a line.
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusLineItem {
    private List<LatLonPoint> directionsCoordinates;

    public List<LatLonPoint> getDirectionsCoordinates() {
        return directionsCoordinates;
    }
}
