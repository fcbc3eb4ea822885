// Stand-in for the AMap search SDK's railway station (the SDK cannot be had here).
package com.amap.api.services.route;

import com.amap.api.services.core.JsonParcelable;
import com.amap.api.services.core.LatLonPoint;

public class RailwayStationItem extends JsonParcelable {
    private String name;
    private LatLonPoint location;

    public String getName() {
        return name;
    }

    public LatLonPoint getLocation() {
        return location;
    }
}
