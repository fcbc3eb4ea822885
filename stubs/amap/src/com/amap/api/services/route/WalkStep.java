// Stand-in for the AMap search SDK's walk step (the SDK cannot be had here).
package com.amap.api.services.route;

import com.amap.api.services.core.JsonParcelable;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep extends JsonParcelable {
    private List<LatLonPoint> polyline;
    private String instruction;

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public String getInstruction() {
        return instruction;
    }
}
