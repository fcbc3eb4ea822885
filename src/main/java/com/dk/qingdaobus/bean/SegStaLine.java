/*
 * A segment's drawn line, one entry per station, parsed by Gson from a JSON array whose keys must
 * match the field names, StaLl included.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The drawn line of a segment, station by station.
 */
public class SegStaLine {

    private String SegmentID;
    private List<SegStaLineDet> StaLl;

    public String getSegmentID() {
        return SegmentID;
    }

    public List<SegStaLineDet> getStaLl() {
        return StaLl;
    }

    public static List<SegStaLine> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<SegStaLine>>(){}.getType());
    }
}
