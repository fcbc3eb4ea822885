package com.dk.qingdaobus.bean;

import com.google.gson.Gson;

/**
 * The server's answer to a request that changes something.
 */
public class ResultInfo {

    private boolean IsSuccess;
    private String ErrorInfo;

    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public String getErrorInfo() {
        return ErrorInfo;
    }

    public static ResultInfo analysisJson(String s) {
        return new Gson().fromJson(s, ResultInfo.class);
    }
}
