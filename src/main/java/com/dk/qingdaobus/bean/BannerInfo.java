/*
 * Holds one banner's image address, link address and title. Gson fills them by matching the
 * capitalised field names, since there are no setters.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A banner: its image, the link it opens and its title.
 */
public class BannerInfo {

    private String Bannerurl;
    private String Linkurl;
    private String Title;

    public String getBannerurl() {
        return Bannerurl;
    }

    public String getLinkurl() {
        return Linkurl;
    }

    public String getTitle() {
        return Title;
    }

    public static ArrayList<BannerInfo> analysisJson(String s) {
        // The TypeToken keeps the element type for Gson, so the input must be a JSON array of
        // banner objects.
        return new Gson().fromJson(s, new TypeToken<ArrayList<BannerInfo>>(){}.getType());
    }
}
