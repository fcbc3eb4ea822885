/*
 * Fixed app settings: feature switches, city data, share and server addresses, and social keys.
 * Every method is an instance method returning a constant, except baseUrl, which reads a system
 * property, and shareUrl, which builds on baseUrl.
 */
package com.dk.qingdaobus.config;

import com.amap.api.maps.model.LatLng;

/**
 * 应用配置：各功能开关、城市与服务器参数
 * Plain values only: MyConstants reads them in MyApplication's constructor, before any Context exists.
 */
public class CustomConfig {

    /**
     * Each switch below returns a fixed value, so changing one here changes it for every caller.
     */
    public boolean adTop() {
        return false;
    }

    public boolean payShow() {
        return false;
    }

    public boolean customizeShow() {
        return false;
    }

    public boolean arroundShow() {
        return true;
    }

    public boolean bikeShow() {
        return false;
    }

    public boolean BusPicShow() {
        return true;
    }

    public boolean BusVideoShow() {
        return true;
    }

    public boolean densityShow() {
        return true;
    }

    public boolean estimateDistanceShow() {
        return true;
    }

    public boolean estimateTimeShow() {
        return true;
    }

    public boolean findLostShow() {
        return true;
    }

    public boolean hasSubRoute() {
        return true;
    }

    public boolean loginShow() {
        return false;
    }

    public boolean moreFunctionsShow() {
        return true;
    }

    /**
     * 附近站点范围（米）
     */
    public int nearbyStationDistance() {
        return 1000;
    }

    public boolean newsFragmentShow() {
        return true;
    }

    public boolean positionShareShow() {
        return false;
    }

    public boolean rentCarShow() {
        return true;
    }

    /**
     * 附近站点每站显示的线路数
     */
    public int routeCount() {
        return 3;
    }

    public boolean scheduleShow() {
        return true;
    }

    public boolean stationDescShow() {
        return true;
    }

    public boolean tempreatureShow() {
        return true;
    }

    public boolean timeTableShow() {
        return true;
    }

    public boolean mapArroundPOIShow() {
        return false;
    }

    public boolean union() {
        return true;
    }

    public LatLng defaultLatlng() {
        // A new LatLng on each call, latitude first and longitude second.
        return new LatLng(36.0671, 120.3826);
    }

    public String weixinKey() {
        return "";
    }

    public String companyName() {
        return "青岛公交";
    }

    public String[] phoneNo() {
        // A new array on each call, so a caller that changes it affects no other caller.
        return new String[]{"0532-80000000"};
    }

    /**
     * 服务器地址，以"/"结尾；系统属性 qingdaobus.baseUrl 可改
     */
    public String baseUrl() {
        // The property is read on every call, so setting it before use points the app at another
        // server without a rebuild; when it is unset the local default comes back.
        return System.getProperty("qingdaobus.baseUrl", "http://127.0.0.1:18080/");
    }

    public String shareUrl() {
        // Appends straight onto baseUrl, so a base ending in "/" yields base + "share.html", and
        // one without it runs the two parts together.
        return baseUrl() + "share.html";
    }

    public String cityName() {
        return "青岛";
    }

    /**
     * 三伏天最低温度
     */
    public int highTemperature() {
        return 30;
    }

    public String weixinSecret() {
        return "";
    }

    public String qqKey() {
        return "";
    }

    public String qqSecret() {
        return "";
    }

    public String sinaKey() {
        return "";
    }

    public String sinaSecret() {
        return "";
    }

    public boolean useHttps() {
        return false;
    }

    public boolean isShowSuggest() {
        return false;
    }

    public boolean isShowPOISearchBar() {
        return false;
    }

    /**
     * A constant string rather than a value read from a Context, so it can be used before any
     * Context exists.
     */
    public String getAppPackageName() {
        return "com.dk.qingdaobus";
    }

    public boolean isShowRoutePrice() {
        return true;
    }

    public boolean isShowGuidePrice() {
        return true;
    }

    public boolean isShowGuideRealtime() {
        return true;
    }
}
