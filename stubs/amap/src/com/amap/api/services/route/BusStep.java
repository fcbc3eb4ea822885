// Stand-in for the AMap search SDK's bus step (the SDK cannot be had here): a walk, then the
// lines that can be ridden (alternatives) or a train; the last step may be a walk alone.
package com.amap.api.services.route;

import com.amap.api.services.core.JsonParcelable;

import java.util.List;

public class BusStep extends JsonParcelable {
    private RouteBusWalkItem walk;
    private List<RouteBusLineItem> busLines;
    private RouteRailwayItem railway;

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }

    public RouteRailwayItem getRailway() {
        return railway;
    }
}
