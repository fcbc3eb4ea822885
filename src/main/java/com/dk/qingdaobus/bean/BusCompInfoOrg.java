/*
 * Wraps one news body. analysisJson reads a JSON array of objects carrying a Content key into a
 * list.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A news item's body (HTML).
 */
public class BusCompInfoOrg {

    private String Content;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public static List<BusCompInfoOrg> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<BusCompInfoOrg>>(){}.getType());
    }
}
