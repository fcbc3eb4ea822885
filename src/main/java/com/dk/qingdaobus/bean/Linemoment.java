package com.dk.qingdaobus.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * A route's timetable: the departures of its up segment (SegupmID) and of its down segment.
 */
public class Linemoment {

    private String SegupmID;
    private List<Segmoment> SegupmList;
    private List<Segmoment> SegdownmList;

    public String getSegupmID() {
        return SegupmID;
    }

    public List<Segmoment> getSegupmList() {
        return SegupmList;
    }

    public List<Segmoment> getSegdownmList() {
        return SegdownmList;
    }

    public static Linemoment analysisJson(String s) {
        return new Gson().fromJson(s, Linemoment.class);
    }
}
