/*
 * A place class from the server; Gson fills both fields from JSON keys of the same exact names, so
 * renaming a field breaks parsing.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A class of places (QueryPOIClassifyInfoList/).
 */
public class POIClassifyInfo {

    private String ClassifyID;
    private String ClassifyName;

    public String getClassifyID() {
        return ClassifyID;
    }

    public String getClassifyName() {
        return ClassifyName;
    }

    public static ArrayList<POIClassifyInfo> analysisJson(String s) {
        // The anonymous TypeToken subclass keeps the list's element type past erasure.
        return new Gson().fromJson(s, new TypeToken<ArrayList<POIClassifyInfo>>(){}.getType());
    }
}
