// Stand-in for the AMap search SDK's ride of a bus step (the SDK cannot be had here): the line,
// where it is boarded and left, the stations passed between, and its shape.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.JsonParcelable;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusLineItem extends JsonParcelable {
    private String busLineId;
    private String busLineName;
    private BusStationItem departureBusStation;
    private BusStationItem arrivalBusStation;
    private List<BusStationItem> passStations;
    private List<LatLonPoint> polyline;

    public String getBusLineId() {
        return busLineId;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public BusStationItem getDepartureBusStation() {
        return departureBusStation;
    }

    public BusStationItem getArrivalBusStation() {
        return arrivalBusStation;
    }

    public int getPassStationNum() {
        return passStations.size();
    }

    public List<BusStationItem> getPassStations() {
        return passStations;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
