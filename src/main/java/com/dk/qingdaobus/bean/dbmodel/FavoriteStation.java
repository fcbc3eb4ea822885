/*
 * A favourite route at a station stored with xUtils, written through the setters and read back
 * through the getters; each @Column name is the table column used in queries.
 */
package com.dk.qingdaobus.bean.dbmodel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A favourite route at a station.
 */
@Table(name = "FavoriteStation")
public class FavoriteStation {

    /**
     * Generated by the database on save.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "RouteID")
    private String RouteID;
    @Column(name = "RouteName")
    private String RouteName;
    @Column(name = "StationID")
    private String StationID;
    @Column(name = "StationName")
    private String StationName;
    /**
     * StationMemo has a getter but no setter, so rows written through this class store null there.
     */
    @Column(name = "StationMemo")
    private String StationMemo;

    public String getRouteID() {
        return RouteID;
    }

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public String getStationID() {
        return StationID;
    }

    public void setStationID(String stationID) {
        StationID = stationID;
    }

    public String getStationName() {
        return StationName;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public String getStationMemo() {
        return StationMemo;
    }
}
