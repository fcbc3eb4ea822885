/*
 * One segment of a route, held in RouteStaDataBean's SegmentList; Gson fills it and its station
 * list by exact key names, and CREATOR rebuilds it from a parcel.
 */
package com.dk.qingdaobus.bean;

import java.util.List;

/**
 * One direction (segment) of a route: its stations, service hours, price and how its line is drawn.
 */
public class SegmentBean extends GsonParcelable {

    private String SegmentID;
    private List<StationInfo> StationList;
    /**
     * Times, price, draw type and Amapid stay strings as the server sent them; nothing here parses
     * or checks them.
     */
    private String FirstTime;
    private String LastTime;
    private String RoutePrice;
    private String DrawType;
    private String Amapid;

    public String getSegmentID() {
        return SegmentID;
    }

    public List<StationInfo> getStationList() {
        return StationList;
    }

    public String getFirstTime() {
        return FirstTime;
    }

    public String getLastTime() {
        return LastTime;
    }

    public String getRoutePrice() {
        return RoutePrice;
    }

    public String getDrawType() {
        return DrawType;
    }

    public String getAmapid() {
        return Amapid;
    }

    public static final Creator<SegmentBean> CREATOR = new JsonCreator<>(SegmentBean.class);
}
