package com.dk.qingdaobus.bean;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;

/**
 * An input tip offered while choosing a place.
 */
public class TipDistance {

    private Tip Tip;

    public void setTip(Tip tip) {
        Tip = tip;
    }

    public String getName() {
        return Tip.getName();
    }

    public LatLonPoint getPoint() {
        return Tip.getPoint();
    }
}
