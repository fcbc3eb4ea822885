/*
 * A stored arrival reminder for a route at a station, written through the setters and saved with
 * xUtils; each @Column name is the table column that queries must use, whatever the field is
 * called.
 */
package com.dk.qingdaobus.bean.dbmodel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An arrival reminder: warn NextNum stations before the bus reaches the station.
 */
@Table(name = "ArriveRemind")
public class ArriveRemind {

    /**
     * Generated by the database on save; no setter touches it.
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
     * An int column, so a reminder saved without setNextNum stores 0.
     */
    @Column(name = "NextNum")
    private int NextNum;
    /**
     * Stored as a boolean column; its getter is isIsCombine, following the field name.
     */
    @Column(name = "IsCombine")
    private boolean IsCombine;

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public void setStationID(String stationID) {
        StationID = stationID;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public void setNextNum(int nextNum) {
        NextNum = nextNum;
    }

    public void setIsCombine(boolean isCombine) {
        IsCombine = isCombine;
    }

    public String getRouteID() {
        return RouteID;
    }

    public String getRouteName() {
        return RouteName;
    }

    public String getStationID() {
        return StationID;
    }

    public String getStationName() {
        return StationName;
    }

    public int getNextNum() {
        return NextNum;
    }

    public boolean isIsCombine() {
        return IsCombine;
    }
}
