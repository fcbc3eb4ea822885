/*
 * Holds a feedback's text and its reply, parsed from a JSON array by analysisJson. FeedbackAdapter
 * shows "等待回复" when ReplyContent is null or empty.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A feedback this device sent, and the reply to it.
 */
public class FeedBInfo {

    private String Content;
    private String ReplyContent;

    public String getContent() {
        return Content;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public static List<FeedBInfo> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<FeedBInfo>>(){}.getType());
    }
}
