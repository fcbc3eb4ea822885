package com.dk.qingdaobus.bean;

/**
 * The answer to the update check; an empty UrlStr means the app is up to date.
 */
public class UpdateInfoBean {

    private String UrlStr;
    private String EditionNum;
    private String ForceUpdateLevel;

    public String getUrlStr() {
        return UrlStr;
    }

    public String getEditionNum() {
        return EditionNum;
    }

    public String getForceUpdateLevel() {
        return ForceUpdateLevel;
    }
}
