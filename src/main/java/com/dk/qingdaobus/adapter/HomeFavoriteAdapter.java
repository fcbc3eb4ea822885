/*
 * Builds one row per favourite station from the list given to the superclass constructor. A row
 * shows the station name, followed by its memo in brackets when there is one. Under it comes one
 * HomeRouteViewHolder view per StationRealTimeInfo in the bean, filled from the real-time data
 * already in the list. Tapping the title opens StationInfoActivity for that station.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.StationInfoActivity;
import com.dk.qingdaobus.bean.FavoriteTotalBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.viewholder.HomeRouteViewHolder;

import java.util.List;

/**
 * 收藏站点列表：每个站点一行，行内为该站收藏的各线路，显示列表中已取得的实时信息，可取消收藏
 */
public class HomeFavoriteAdapter extends HomeFavoriteListViewAdapter {

    public HomeFavoriteAdapter(List<FavoriteTotalBean> list) {
        super(list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_favorite_grid_view_item, parent, false);
            vh.ly_stationtitle = convertView.findViewById(R.id.ly_stationtitle);
            vh.ly_realtime = convertView.findViewById(R.id.ly_realtime);
            vh.tv_stationname = convertView.findViewById(R.id.tv_stationname);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            // A recycled row still holds the previous station's route views. Clearing them first
            // stops views from piling up across binds.
            vh.ly_realtime.removeAllViews();
        }
        final FavoriteTotalBean bean = getItem(position);
        String stationname = bean.getStationName();
        // A name "A" with memo "B" shows as "A(B)". A null or empty memo leaves "A" alone.
        if (!TextUtils.isEmpty(bean.getStationMemo())) {
            stationname += "(" + bean.getStationMemo() + ")";
        }
        vh.tv_stationname.setText(stationname);

        // The bean's list is iterated directly, so it must be non-null for every item shown.
        for (StationRealTimeInfo data : bean.getStationrealtimelist()) {
            // Each route gets a fresh holder built against this row's container, so a row with
            // three routes creates three views on every bind.
            HomeRouteViewHolder holder = new HomeRouteViewHolder(context, vh.ly_realtime, data.getRouteID(), data.getStationID(), true);
            holder.setData(data);
            vh.ly_realtime.addView(holder.getView());
        }

        // The listener is set again on every bind, so a recycled row opens the station it now
        // shows. The StationInfo is built from the bean's id, name and memo, with null in the
        // fourth argument.
        vh.ly_stationtitle.setOnClickListener(v -> StationInfoActivity.start(context,
                new StationInfo(bean.getStationID(), bean.getStationName(), bean.getStationID(), null, bean.getStationMemo())));
        return convertView;
    }
}
