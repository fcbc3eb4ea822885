/*
 * A key and value pair of a type list the server keeps, parsed by Gson from a JSON array and
 * stored with xUtils; TypeName groups the entries but has no getter here.
 */
package com.dk.qingdaobus.bean.dbmodel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.List;

/**
 * An entry of a type list the server keeps, such as the feedback types (TypeName IDEATYPE).
 */
@Table(name = "Typeentry")
public class Typeentry {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "TypeName")
    private String TypeName;
    @Column(name = "ItemKey")
    private String ItemKey;
    /**
     * Key and value are strings as sent; nothing here checks them.
     */
    @Column(name = "ItemValue")
    private String ItemValue;

    public String getItemKey() {
        return ItemKey;
    }

    public String getItemValue() {
        return ItemValue;
    }

    public static List<Typeentry> analysisJson(String s) {
        return new Gson().fromJson(s, new TypeToken<List<Typeentry>>(){}.getType());
    }
}
