// Stand-in for the AMap search SDK's bus line result (the SDK cannot be had here).
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
    private List<BusLineItem> busLines;

    public List<BusLineItem> getBusLines() {
        return busLines;
    }
}
