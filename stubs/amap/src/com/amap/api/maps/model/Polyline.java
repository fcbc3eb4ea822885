// Stand-in for the AMap map SDK's Polyline (the SDK cannot be had here): a line the map keeps.
package com.amap.api.maps.model;

public final class Polyline {
    private final PolylineOptions options;
    private boolean dottedLine;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
    }
}
