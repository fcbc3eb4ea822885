/*
 * A route with its segments, parsed by Gson from a JSON array and rebuilt from a parcel through
 * CREATOR.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A route (or sub-route) with its segments.
 */
public class RouteStaDataBean extends GsonParcelable {

    private String RouteID;
    private String RouteName;
    private List<SegmentBean> SegmentList;

    public String getRouteID() {
        return RouteID;
    }

    public String getRouteName() {
        return RouteName;
    }

    public List<SegmentBean> getSegmentList() {
        return SegmentList;
    }

    public static List<RouteStaDataBean> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<RouteStaDataBean>>(){}.getType());
    }

    /**
     * Android finds a parcel's rebuilder by the static field name CREATOR, so the name must stay,
     * and it is built for this class alone.
     */
    public static final Creator<RouteStaDataBean> CREATOR = new JsonCreator<>(RouteStaDataBean.class);
}
