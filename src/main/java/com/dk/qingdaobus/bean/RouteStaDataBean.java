package com.dk.qingdaobus.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A route (or sub-route) with its segments.
 */
public class RouteStaDataBean implements Parcelable {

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<RouteStaDataBean> CREATOR = new Creator<RouteStaDataBean>() {
        @Override
        public RouteStaDataBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), RouteStaDataBean.class);
        }

        @Override
        public RouteStaDataBean[] newArray(int size) {
            return new RouteStaDataBean[size];
        }
    };
}
