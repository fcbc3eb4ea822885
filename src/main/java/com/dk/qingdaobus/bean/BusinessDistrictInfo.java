/*
 * Holds a business district's name and coordinates. analysisJson parses a JSON array into an
 * ArrayList, with Gson matching the capitalised field names since there are no setters.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A business district (QueryBusinessDistrictInfoList/).
 */
public class BusinessDistrictInfo {

    private String Name;
    private double Latitude;
    private double Longitude;

    public String getName() {
        return Name;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public static ArrayList<BusinessDistrictInfo> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<ArrayList<BusinessDistrictInfo>>(){}.getType());
    }
}
