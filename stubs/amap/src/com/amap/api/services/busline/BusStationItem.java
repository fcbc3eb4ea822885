// Stand-in for the AMap search SDK's bus station (the SDK cannot be had here).
package com.amap.api.services.busline;

import com.amap.api.services.core.JsonParcelable;
import com.amap.api.services.core.LatLonPoint;

public class BusStationItem extends JsonParcelable {
    private String busStationName;
    private LatLonPoint latLonPoint;

    public String getBusStationName() {
        return busStationName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
