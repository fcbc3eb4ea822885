/*
 * A route row under a station that adds a favourite star to the parent holder's view. The star's
 * state is read back from the database in the constructor and after each tap. A tap toggles the
 * FavoriteStation row for this route and station, then broadcasts which list changed.
 */
package com.dk.qingdaobus.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.tools.FavoriteHelper;
import com.dk.qingdaobus.util.ClickableDelayUtil;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.ToastUtil;

/**
 * 站点下的一条线路，带收藏图标
 */
public class HomeRouteViewHolder extends HomeFavoriteListViewHolder {
    private ImageView ivFavorite;

    private String mRouteID;
    private String mStationID;
    private boolean mIsFavoriteList;//是否为收藏列表
    private StationRealTimeInfo mRealTimeInfo;

    public HomeRouteViewHolder(Context context, ViewGroup root, String routeID, String stationID, boolean isFavoriteList) {
        super(context, root, routeID, stationID, isFavoriteList);
        mRouteID = routeID;
        mStationID = stationID;
        mIsFavoriteList = isFavoriteList;
        ivFavorite = getView().findViewById(R.id.iv_favorite);
        ivFavorite.setVisibility(View.VISIBLE);
        ivFavorite.setOnClickListener(view -> triggerFavorite());
        refreshFavorite();
    }

    @Override
    public void setData(StationRealTimeInfo realTimeInfo) {
        // Kept so that a new favourite can store the route and station names; the parent still
        // renders the row.
        mRealTimeInfo = realTimeInfo;
        super.setData(realTimeInfo);
    }

    /**
     * 按数据库刷新收藏图标
     */
    public void refreshFavorite() {
        ivFavorite.setImageResource(FavoriteHelper.isFavorityRouteStation(mRouteID, mStationID)
                ? R.drawable.score_selected : R.drawable.score_normal);
    }

    private void triggerFavorite() {
        // The star is disabled for a second, so a double tap cannot add and then remove at once.
        ClickableDelayUtil.getInstance().setView(ivFavorite);
        try {
            FavoriteStation fs = FavoriteHelper.getFavoriteStation(mRouteID, mStationID);
            if (fs != null) {
                DbUtil.getInstance().getDbManager().delete(fs);
            } else {
                fs = new FavoriteStation();
                fs.setRouteID(mRouteID);
                fs.setStationID(mStationID);
                // Before setData, the names are unknown and the favourite is saved with IDs only.
                if (mRealTimeInfo != null) {
                    fs.setRouteName(mRealTimeInfo.getRouteName());
                    fs.setStationName(mRealTimeInfo.getStationName());
                }
                DbUtil.getInstance().getDbManager().save(fs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Database errors are shown to the user, and the star then shows whatever the database
            // holds.
            ToastUtil.longToast(e.getMessage());
        }
        // Re-reading the database, rather than flipping the icon, keeps it right when the save or
        // delete failed.
        refreshFavorite();
        // 收藏列表里的改动发3，附近站点里的改动发2
        MessageManager.getInstance().sendMessege(mIsFavoriteList ? MessageManager.FAVORITE_CHANGED_FAVORITE : MessageManager.FAVORITE_CHANGED_NEARBY);
    }
}
