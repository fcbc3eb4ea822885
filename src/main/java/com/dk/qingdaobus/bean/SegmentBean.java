package com.dk.qingdaobus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * One direction (segment) of a route: its stations, service hours, price and how its line is drawn.
 */
public class SegmentBean implements Parcelable {

    private String SegmentID;
    private List<StationInfo> StationList;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SegmentBean> CREATOR = new Creator<SegmentBean>() {
        @Override
        public SegmentBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SegmentBean.class);
        }

        @Override
        public SegmentBean[] newArray(int size) {
            return new SegmentBean[size];
        }
    };
}
