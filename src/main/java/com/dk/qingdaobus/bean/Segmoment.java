package com.dk.qingdaobus.bean;

/**
 * A departure of a segment's timetable.
 */
public class Segmoment {

    private String Moment;

    public String getMoment() {
        return Moment;
    }
}
