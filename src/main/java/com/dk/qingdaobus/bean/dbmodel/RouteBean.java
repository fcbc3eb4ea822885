/*
 * A route of the route list used by both Gson and xUtils: Gson fills it from a JSON array by exact
 * key names, and xUtils stores the same fields under the @Column names.
 */
package com.dk.qingdaobus.bean.dbmodel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * A route of the route list, as the server sends it and as it is cached.
 */
@Table(name = "RouteBean")
public class RouteBean {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "RouteID")
    private String RouteID;
    @Column(name = "RouteName")
    private String RouteName;
    /**
     * Kept as the server's string; nothing here turns it into a boolean.
     */
    @Column(name = "IsHaveSubRouteCombine")
    private String IsHaveSubRouteCombine;

    public String getRouteID() {
        return RouteID;
    }

    public String getRouteName() {
        return RouteName;
    }

    public String getIsHaveSubRouteCombine() {
        return IsHaveSubRouteCombine;
    }

    public static List<RouteBean> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<RouteBean>>(){}.getType());
    }
}
