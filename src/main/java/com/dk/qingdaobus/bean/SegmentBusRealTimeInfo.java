/*
 * Wraps the buses on a segment; Gson parses one JSON object whose BusPosList key holds them, and
 * the list stays null when that key is absent.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * The buses running on a segment.
 */
public class SegmentBusRealTimeInfo {

    private List<BusRealTimeInfo> BusPosList;

    public List<BusRealTimeInfo> getBusPosList() {
        return BusPosList;
    }

    public static SegmentBusRealTimeInfo analysisJson(String s) {
        return new Gson().fromJson(s, SegmentBusRealTimeInfo.class);
    }
}
