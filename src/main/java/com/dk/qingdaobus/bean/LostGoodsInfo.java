/*
 * Holds a found item's name, description, place, route, time and pick-up flag. analysisJson parses
 * a JSON array into a list, and the fields have getters only.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A thing found on a bus; IsGet "1" once its owner took it back.
 */
public class LostGoodsInfo {

    private String GoodsName;
    private String GoodsDescribe;
    private String AddressInfo;
    private String RouteName;
    private String LostTime;
    private String IsGet;

    public String getGoodsName() {
        return GoodsName;
    }

    public String getGoodsDescribe() {
        return GoodsDescribe;
    }

    public String getAddressInfo() {
        return AddressInfo;
    }

    public String getRouteName() {
        return RouteName;
    }

    public String getLostTime() {
        return LostTime;
    }

    /**
     * IsGet is a string, so callers compare it with "1", not treat it as a boolean.
     */
    public String getIsGet() {
        return IsGet;
    }

    public static List<LostGoodsInfo> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<LostGoodsInfo>>(){}.getType());
    }
}
