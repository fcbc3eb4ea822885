/*
 * A per-route open counter stored with xUtils; nothing here increments it, so callers read
 * getOpenTimes, add to it and save the result through setOpenTimes.
 */
package com.dk.qingdaobus.bean.dbmodel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * How often a route's page was opened.
 */
@Table(name = "RouteOpenTime")
public class RouteOpenTime {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "RouteID")
    private String RouteID;
    /**
     * Starts at 0 for a new row.
     */
    @Column(name = "OpenTimes")
    private int OpenTimes;

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public int getOpenTimes() {
        return OpenTimes;
    }

    public void setOpenTimes(int openTimes) {
        OpenTimes = openTimes;
    }
}
