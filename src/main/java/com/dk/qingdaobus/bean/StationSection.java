package com.dk.qingdaobus.bean;

/**
 * The congestion from a station to the next: "1" jammed, "2" slow, "3" busy, else clear.
 */
public class StationSection {

    private String DegreeOfCongestion;

    public String getDegreeOfCongestion() {
        return DegreeOfCongestion;
    }
}
