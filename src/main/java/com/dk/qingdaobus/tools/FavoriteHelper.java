package com.dk.qingdaobus.tools;

import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.util.DbUtil;

import org.xutils.ex.DbException;

/**
 * Looks up the favourite stations saved in the local database.
 */
public class FavoriteHelper {

    public static boolean isFavorityRouteStation(String routeID, String stationID) {
        return getFavoriteStation(routeID, stationID) != null;
    }

    /**
     * Returns the saved favourite of this route at this station, or null when there is none.
     */
    public static FavoriteStation getFavoriteStation(String routeID, String stationID) {
        try {
            return DbUtil.getInstance().getDbManager().selector(FavoriteStation.class)
                    .where("RouteID", "=", routeID)
                    .and("StationID", "=", stationID)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
