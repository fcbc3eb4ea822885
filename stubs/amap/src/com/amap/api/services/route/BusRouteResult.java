// Stand-in for the AMap search SDK's bus route result (the SDK cannot be had here): the
// transit schemes found, Parcelable with all they hold.
package com.amap.api.services.route;

import com.amap.api.services.core.JsonParcelable;

import java.util.List;

public class BusRouteResult extends JsonParcelable {
    private List<BusPath> paths;

    public List<BusPath> getPaths() {
        return paths;
    }
}
