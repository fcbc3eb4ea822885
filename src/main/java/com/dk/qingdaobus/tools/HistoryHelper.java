/*
 * Stores and removes search records in the local database, matched by name and exact coordinates.
 */
package com.dk.qingdaobus.tools;

import android.content.Context;

import com.dk.qingdaobus.bean.dbmodel.SearchRecord;
import com.dk.qingdaobus.util.DbUtil;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 搜索记录
 */
public class HistoryHelper {

    /**
     * 保存搜索记录，同一地点只保留一条
     */
    public static void saveHistory(String itemName, String itemName2, String itemType, double lat, double lng, String extra, Context context) {
        try {
            // Any earlier record with the same name, coordinates and type is removed first, so
            // searching a place again leaves one row.
            DbUtil.getInstance().getDbManager().delete(SearchRecord.class, where(itemName, lat, lng).and("ItemType", "=", itemType));
            SearchRecord record = new SearchRecord();
            record.setItemName(itemName);
            record.setItemType(itemType);
            record.setLatitude(lat);
            record.setLongitude(lng);
            DbUtil.getInstance().getDbManager().save(record);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除搜索记录
     */
    public static boolean removeHistory(String itemName, double lat, double lng) {
        try {
            // Matches records of any type, and gives true only when at least one row was deleted.
            return DbUtil.getInstance().getDbManager().delete(SearchRecord.class, where(itemName, lat, lng)) > 0;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static WhereBuilder where(String itemName, double lat, double lng) {
        // Coordinates compare with exact equality, so removal needs the same doubles that were
        // saved.
        return WhereBuilder.b("ItemName", "=", itemName).and("Latitude", "=", lat).and("Longitude", "=", lng);
    }
}
