/*
 * One news summary, used in three ways. analysisJson parses server JSON arrays into it with Gson.
 * xUtils stores it in the BusCompInfoSummary table through the @Column annotations. It travels in
 * Intents as JSON through GsonParcelable and CREATOR. The read flag lives only on this side, in
 * the IsRead column, and drives BusNewsAdapter's unread styling. getTypeTextString turns a list
 * type into the string resource for its title.
 */
package com.dk.qingdaobus.bean;

import com.dk.qingdaobus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * A news item's summary, as Query_ByNewInfoSummary/ sends it and as it is stored with its read flag.
 * Sid is the row's id in the database; ID is the server's.
 */
@Table(name = "BusCompInfoSummary")
public class BusCompInfoSummary extends GsonParcelable {

    /**
     * The database assigns Sid on insert, so ID is the field that links a stored row to a server
     * item.
     */
    @Column(name = "Sid", isId = true, autoGen = true)
    private int Sid;
    @Column(name = "ID")
    private String ID;
    @Column(name = "Title")
    private String Title;
    @Column(name = "RealeaseTime")
    private String RealeaseTime;
    @Column(name = "UseFor")
    private String UseFor;
    @Column(name = "RouteID")
    private String RouteID;
    @Column(name = "RouteName")
    private String RouteName;
    @Column(name = "StationName")
    private String StationName;
    @Column(name = "TitlePicUrl")
    private String TitlePicUrl;
    @Column(name = "NavigationUrl")
    private String NavigationUrl;
    @Column(name = "HomePage")
    private String HomePage;
    /**
     * Stored with the row. setRead changes only this object until it is saved again.
     */
    @Column(name = "IsRead")
    private boolean isRead;

    public int getSid() {
        return Sid;
    }

    public void setSid(int sid) {
        Sid = sid;
    }

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }

    public String getRealeaseTime() {
        return RealeaseTime;
    }

    public String getRouteID() {
        return RouteID;
    }

    public String getRouteName() {
        return RouteName;
    }

    public String getStationName() {
        return StationName;
    }

    public String getTitlePicUrl() {
        return TitlePicUrl;
    }

    public String getNavigationUrl() {
        return NavigationUrl;
    }

    public String getHomePage() {
        return HomePage;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public static List<BusCompInfoSummary> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<BusCompInfoSummary>>(){}.getType());
    }

    /**
     * The title of a news list of the given type.
     */
    public static int getTypeTextString(String type) {
        // type must be non-null, since a switch on a null String throws. "11" gives rent_car, and
        // any value other than "1" or "11", such as "2", falls back to bus_news.
        switch (type) {
            case "1":
                return R.string.beer_festival;
            case "11":
                return R.string.rent_car;
            default:
                return R.string.bus_news;
        }
    }

    /**
     * Parcelable looks up this field. JsonCreator rebuilds the object from the JSON string that
     * writeToParcel wrote.
     */
    public static final Creator<BusCompInfoSummary> CREATOR = new JsonCreator<>(BusCompInfoSummary.class);
}
