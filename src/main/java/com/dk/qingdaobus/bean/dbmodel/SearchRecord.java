/*
 * A place picked before, written through the setters and stored with xUtils; name and coordinates
 * come back through getters, while ItemType is only ever written.
 */
package com.dk.qingdaobus.bean.dbmodel;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A place chosen before (ItemType "location").
 */
@Table(name = "SearchRecord")
public class SearchRecord {

    /**
     * Generated by the database on save.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "ItemName")
    private String ItemName;
    /**
     * A free string; nothing here restricts it to one value.
     */
    @Column(name = "ItemType")
    private String ItemType;
    /**
     * Unset coordinates are saved as 0.0.
     */
    @Column(name = "Latitude")
    private double Latitude;
    @Column(name = "Longitude")
    private double Longitude;

    public String getItemName() {
        return ItemName;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setItemType(String itemType) {
        ItemType = itemType;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }
}
