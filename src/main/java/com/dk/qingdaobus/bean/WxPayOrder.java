/*
 * A payment order from the pay server, parsed by Gson from one JSON object; all seven fields are
 * strings, filled by exact key names and null when a key is absent.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;

/**
 * A WeChat payment order made by the pay server.
 */
public class WxPayOrder {

    private String Appid;
    private String Partnerid;
    private String Prepayid;
    /**
     * Its JSON key is Wxpackage, not package.
     */
    private String Wxpackage;
    private String Noncestr;
    private String Timestamp;
    private String Sign;

    public String getAppid() {
        return Appid;
    }

    public String getPartnerid() {
        return Partnerid;
    }

    public String getPrepayid() {
        return Prepayid;
    }

    public String getWxpackage() {
        return Wxpackage;
    }

    public String getNoncestr() {
        return Noncestr;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public String getSign() {
        return Sign;
    }

    public static WxPayOrder analysisJson(String s) {
        return new Gson().fromJson(s, WxPayOrder.class);
    }
}
