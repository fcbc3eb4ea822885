/*
 * Stores favourite places with xUtils and sends FAVORITE_PLACE_CHANGED after each change. The
 * four-argument triggerFavorite keeps a single place per given type, while the three-argument one
 * toggles a normal place by trying a delete first and saving only when nothing matched. Both save
 * through save, which writes the row and sends the message; database errors are printed and
 * swallowed.
 */
package com.dk.qingdaobus.bean.dbmodel;

import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.MessageManager;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * A favourite place: home, company, or one of the "normal" ones.
 */
@Table(name = "FavoritePlace")
public class FavoritePlace {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "PlaceName")
    private String PlaceName;
    @Column(name = "Latitude")
    private double Latitude;
    @Column(name = "Longitude")
    private double Longitude;
    @Column(name = "PlaceType")
    private String PlaceType;

    public String getPlaceName() {
        return PlaceName;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    /**
     * Makes the place the one of its type ("home" or "company"), in place of the one before.
     */
    public static void triggerFavorite(String name, double lat, double lng, String placeType) {
        try {
            // Deletes every row of this type, duplicates included; if this throws, save is skipped
            // and the caller gets no signal.
            DbUtil.getInstance().getDbManager().delete(FavoritePlace.class, WhereBuilder.b("PlaceType", "=", placeType));
            save(name, lat, lng, placeType);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the place from the normal favourites, or adds it when it is not one. Returns whether
     * the favourites changed.
     */
    public static boolean triggerFavorite(String name, double lat, double lng) {
        try {
            // Latitude and longitude must equal the stored doubles exactly, so a place saved at
            // 36.1 matches only 36.1, not 36.10001.
            WhereBuilder where = WhereBuilder.b("PlaceType", "=", "normal").and("PlaceName", "=", name)
                    .and("Latitude", "=", lat).and("Longitude", "=", lng);
            // Example: the first call with a new place deletes 0 rows and saves it; the same call
            // again deletes 1 row and so removes it. The message goes out once either way.
            if (DbUtil.getInstance().getDbManager().delete(FavoritePlace.class, where) == 0) {
                save(name, lat, lng, "normal");
            } else {
                MessageManager.getInstance().sendMessege(MessageManager.FAVORITE_PLACE_CHANGED);
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void save(String name, double lat, double lng, String placeType) throws DbException {
        FavoritePlace place = new FavoritePlace();
        place.PlaceName = name;
        place.Latitude = lat;
        place.Longitude = lng;
        place.PlaceType = placeType;
        DbUtil.getInstance().getDbManager().save(place);
        MessageManager.getInstance().sendMessege(MessageManager.FAVORITE_PLACE_CHANGED);
    }
}
