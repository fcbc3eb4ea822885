/*
 * A station match from a name search, parsed by Gson from a JSON array; each field is filled from
 * the key of its exact name and stays null when absent.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A station found by name (Query_ByStaName/).
 */
public class StationBean {

    private String StationID;
    private String StationName;
    private String StationMemo;

    public String getStationID() {
        return StationID;
    }

    public String getStationName() {
        return StationName;
    }

    public String getStationMemo() {
        return StationMemo;
    }

    public static List<StationBean> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<StationBean>>(){}.getType());
    }
}
