package com.dk.qingdaobus.bean;

import com.google.gson.Gson;

/**
 * A section of the server's settings (Query_ConfigBySection/).
 */
public class ConfigInfo {


    public static ConfigInfo analysisJson(String s) {
        return new Gson().fromJson(s, ConfigInfo.class);
    }
}
