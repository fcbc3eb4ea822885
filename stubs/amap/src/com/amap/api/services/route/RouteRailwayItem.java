// Stand-in for the AMap search SDK's train ride of a bus step (the SDK cannot be had here). The
// stub city has no railway, so its schemes hold none.
package com.amap.api.services.route;

import com.amap.api.services.core.JsonParcelable;

import java.util.List;

public class RouteRailwayItem extends JsonParcelable {
    private String name;
    private RailwayStationItem departurestop;
    private RailwayStationItem arrivalstop;
    private List<RailwayStationItem> viastops;

    public String getName() {
        return name;
    }

    public RailwayStationItem getDeparturestop() {
        return departurestop;
    }

    public RailwayStationItem getArrivalstop() {
        return arrivalstop;
    }

    public List<RailwayStationItem> getViastops() {
        return viastops;
    }
}
