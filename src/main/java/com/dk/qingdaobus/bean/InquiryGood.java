/*
 * Holds a lost-item notice: title, description, contact person and phone number. With no setters,
 * Gson fills the fields by their capitalised names when analysisJson parses a JSON array, and
 * FindlostAdapter displays them.
 */
package com.dk.qingdaobus.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A lost thing that a passenger looks for, as posted to Save_LostGoods/.
 */
public class InquiryGood {

    private String Title;
    private String Content;
    private String Contactor;
    private String TelNum;

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getContactor() {
        return Contactor;
    }

    public String getTelNum() {
        return TelNum;
    }

    public static List<InquiryGood> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<InquiryGood>>(){}.getType());
    }
}
