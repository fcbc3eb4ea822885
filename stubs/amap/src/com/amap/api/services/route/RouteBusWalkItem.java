// Stand-in for the AMap search SDK's walk of a bus step (the SDK cannot be had here).
package com.amap.api.services.route;

import com.amap.api.services.core.JsonParcelable;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusWalkItem extends JsonParcelable {
    private List<WalkStep> steps;
    private LatLonPoint origin;
    private LatLonPoint destination;
    private long duration;
    private float distance;

    public List<WalkStep> getSteps() {
        return steps;
    }

    public LatLonPoint getOrigin() {
        return origin;
    }

    public LatLonPoint getDestination() {
        return destination;
    }

    public long getDuration() {
        return duration;
    }

    public float getDistance() {
        return distance;
    }
}
