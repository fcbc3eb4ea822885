// Stand-in for the AMap map SDK's BitmapDescriptor (the SDK cannot be had here): the image of a
// marker or the texture of a line. The stand-in draws no map, so it only keeps its source.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
