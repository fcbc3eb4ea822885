/*
 * Holds app-wide constants, most of which are read once from a single CustomConfig instance while
 * the class initializes, so feature flags, URLs, keys and the default map position stay fixed for
 * the life of the process. Only sTipSelected is mutable, shared static state that any caller can
 * replace.
 */
package com.dk.qingdaobus;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;
import com.dk.qingdaobus.config.CustomConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 整个应用的常量
 */
public class MyConstants {

    /**
     * A literal, independent of both the configuration object and the generated build flag.
     */
    public static final boolean DEBUG = false;

    /**
     * Density levels are strings, ordered from "3" for high down to "1" for low.
     */
    public static final String DENSITY_HIGH = "3";
    public static final String DENSITY_MIDDLE = "2";
    public static final String DENSITY_LOW = "1";

    public static final int UPDATE = 3;
    public static final int FAVORITE = 4;
    public static final int NEWS = 5;

    /**
     * Must stay declared above every field that calls it, because static initializers run in
     * textual order; moved lower, it would still be null during those calls and class
     * initialization would fail with a NullPointerException.
     */
    private static CustomConfig sConfig = new CustomConfig();

    public static final boolean AD_TOP = sConfig.adTop();
    public static final boolean PAY_SHOW = sConfig.payShow();
    public static final boolean CUSTOMIZE_SHOW = sConfig.customizeShow();
    public static final boolean ARROUND_SHOW = sConfig.arroundShow();
    public static final boolean BIKE_SHOW = sConfig.bikeShow();
    public static final boolean BUS_PIC_SHOW = sConfig.BusPicShow();
    public static final boolean BUS_VIDEO_SHOW = sConfig.BusVideoShow();
    public static final boolean DENSITY_SHOW = sConfig.densityShow();
    public static final boolean ESTIMATE_DISTANCE_SHOW = sConfig.estimateDistanceShow();
    public static final boolean ESTIMATE_TIME_SHOW = sConfig.estimateTimeShow();
    public static final boolean FIND_LOST_SHOW = sConfig.findLostShow();
    public static final boolean HAS_SUBROUTE = sConfig.hasSubRoute();
    public static final boolean LOGIN_SHOW = sConfig.loginShow();
    public static final boolean MORE_FUNCTIONS_SHOW = sConfig.moreFunctionsShow();
    public static final int NEARBY_STATION_DISTANCE = sConfig.nearbyStationDistance();
    public static final boolean NEWS_FRAGMENT_SHOW = sConfig.newsFragmentShow();
    public static final boolean POSITION_SHARE_SHOW = sConfig.positionShareShow();
    public static final boolean RENT_CAR_SHOW = sConfig.rentCarShow();
    public static final int ROUTE_COUNT = sConfig.routeCount();
    public static final boolean SCHEDULE_SHOW = sConfig.scheduleShow();
    public static final boolean STAION_DESC_SHOW = sConfig.stationDescShow();
    public static final boolean TEMPREATURE_SHOW = sConfig.tempreatureShow();
    public static final boolean TIME_TABLE_SHOW = sConfig.timeTableShow();
    public static final boolean MAP_ARROUND_POI_SHOW= sConfig.mapArroundPOIShow();
    public static final boolean UNION = sConfig.union();

    public static final LatLng DEFAULT_LATLNG = sConfig.defaultLatlng();
    /**
     * SimpleDateFormat is not thread-safe, so callers that share these instances across threads
     * must synchronize; the locale is captured once, when the class loads.
     */
    public static final SimpleDateFormat yyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Takes the same value as WX_KEY, since both come from weixinKey().
     */
    public static final String WXAppID = sConfig.weixinKey();
    public static final String COMPANY_NAME = sConfig.companyName();
    public static final String[] PHONE_NO = sConfig.phoneNo();
    public static final String httpURL = sConfig.baseUrl();
    public static final String AppShareUrl = sConfig.shareUrl();
    public static final String CITY_NAME = sConfig.cityName();
    public static final int HIGHTEM = sConfig.highTemperature();//三伏天最低温度

    /**
     * Starts as null and is the only non-final field, so readers must handle null until some
     * caller assigns a selection.
     */
    public static Tip sTipSelected = null;

    // 第三方登录
    public static final String WX_KEY = sConfig.weixinKey();
    /**
     * Like the other keys below, this comes from the configuration object rather than being a
     * literal in this class.
     */
    public static final String WX_SECRET = sConfig.weixinSecret();
    public static final String QQ_KEY = sConfig.qqKey();
    public static final String QQ_SECRET = sConfig.qqSecret();
    public static final String SINA_KEY = sConfig.sinaKey();
    public static final String SINA_SECRET = sConfig.sinaSecret();

    public static final boolean USE_HTTPS = sConfig.useHttps();

    public static final boolean SHOW_SUGGEST = sConfig.isShowSuggest();

    public static final boolean SHOW_POI_SEARCHBAR = sConfig.isShowPOISearchBar();

}
