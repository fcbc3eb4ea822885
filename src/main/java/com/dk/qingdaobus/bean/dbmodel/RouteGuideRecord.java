/*
 * A saved route guide search, filled through the setters and stored with xUtils; start and end
 * each keep a title and a latitude and longitude pair.
 */
package com.dk.qingdaobus.bean.dbmodel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A route guide search: from where to where, and when it was last made.
 */
@Table(name = "RouteGuideRecord")
public class RouteGuideRecord {

    /**
     * Generated by the database on save.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * Three columns are lowercase (fromtitle, totitle, lastclicktime) while their fields are not,
     * so queries and ordering must use the lowercase column names.
     */
    @Column(name = "fromtitle")
    private String FromTitle;
    /**
     * Doubles stay 0.0 when a setter is skipped, and that point is still stored.
     */
    @Column(name = "FromLatitude")
    private double FromLatitude;
    @Column(name = "FromLongitude")
    private double FromLongitude;
    @Column(name = "totitle")
    private String ToTitle;
    @Column(name = "ToLatitude")
    private double ToLatitude;
    @Column(name = "ToLongitude")
    private double ToLongitude;
    /**
     * A string, so any ordering by it in SQL is textual; it has a setter but no getter here.
     */
    @Column(name = "lastclicktime")
    private String LastClickTime;

    public String getFromTitle() {
        return FromTitle;
    }

    public void setFromTitle(String fromTitle) {
        FromTitle = fromTitle;
    }

    public double getFromLatitude() {
        return FromLatitude;
    }

    public void setFromLatitude(double fromLatitude) {
        FromLatitude = fromLatitude;
    }

    public double getFromLongitude() {
        return FromLongitude;
    }

    public void setFromLongitude(double fromLongitude) {
        FromLongitude = fromLongitude;
    }

    public String getToTitle() {
        return ToTitle;
    }

    public void setToTitle(String toTitle) {
        ToTitle = toTitle;
    }

    public double getToLatitude() {
        return ToLatitude;
    }

    public void setToLatitude(double toLatitude) {
        ToLatitude = toLatitude;
    }

    public double getToLongitude() {
        return ToLongitude;
    }

    public void setToLongitude(double toLongitude) {
        ToLongitude = toLongitude;
    }

    public void setLastClickTime(String lastClickTime) {
        LastClickTime = lastClickTime;
    }
}
