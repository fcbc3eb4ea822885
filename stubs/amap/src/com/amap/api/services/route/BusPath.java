// Stand-in for the AMap search SDK's bus path (the SDK cannot be had here): one transit scheme,
// its steps, time (s), distances (m) and fare.
package com.amap.api.services.route;

import com.amap.api.services.core.JsonParcelable;

import java.util.List;

public class BusPath extends JsonParcelable {
    private List<BusStep> steps;
    private long duration;
    private float busDistance;
    private float walkDistance;
    private float cost;

    public List<BusStep> getSteps() {
        return steps;
    }

    public long getDuration() {
        return duration;
    }

    public float getBusDistance() {
        return busDistance;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public float getCost() {
        return cost;
    }
}
