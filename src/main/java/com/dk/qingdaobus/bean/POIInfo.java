/*
 * Parses the server's place list with Gson and turns it into AMap PoiItem objects, one per place
 * and in the same order.
 */
package com.dk.qingdaobus.bean;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A place the server recommends or finds.
 */
public class POIInfo {

    private String ID;
    private String Name;
    private String Address;
    private double Latitude;
    private double Longitude;

    public static ArrayList<POIInfo> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<ArrayList<POIInfo>>(){}.getType());
    }

    public static List<PoiItem> ConvertToPOIItemList(ArrayList<POIInfo> list) {
        List<PoiItem> items = new ArrayList<>();
        // A null list throws NullPointerException here, before any item is made.
        for (POIInfo info : list) {
            // Latitude goes before longitude in LatLonPoint, and Address becomes the item's
            // snippet.
            items.add(new PoiItem(info.ID, new LatLonPoint(info.Latitude, info.Longitude), info.Name, info.Address));
        }
        return items;
    }
}
