package com.dk.qingdaobus.bean;

import com.google.gson.Gson;

/**
 * The answer to Login/: the result and the user.
 */
public class LoginResult {

    private ResultInfo ResultInfo;
    private UserInfo UserInfo;

    public ResultInfo getResultInfo() {
        return ResultInfo;
    }

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public static LoginResult analysisJson(String s) {
        return new Gson().fromJson(s, LoginResult.class);
    }
}
