package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.StationInfoActivity;
import com.dk.qingdaobus.bean.FavoriteTotalBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.viewholder.HomeRouteViewHolder;

import java.util.List;

/**
 * 收藏站点列表：每个站点一行，行内为该站收藏的各线路，显示列表中已取得的实时信息
 */
public class HomeFavoriteAdapter extends BaseAdapter {

    private List<FavoriteTotalBean> mList;

    private Context mContext;

    private LayoutInflater mInflater;

    public HomeFavoriteAdapter(List<FavoriteTotalBean> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FavoriteTotalBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (mContext == null) {
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
        }
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.home_favorite_grid_view_item, parent, false);
            vh.ly_stationtitle = convertView.findViewById(R.id.ly_stationtitle);
            vh.ly_realtime = convertView.findViewById(R.id.ly_realtime);
            vh.tv_stationname = convertView.findViewById(R.id.tv_stationname);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            vh.ly_realtime.removeAllViews();
        }
        final FavoriteTotalBean bean = mList.get(position);
        String stationname = bean.getStationName();
        if (!TextUtils.isEmpty(bean.getStationMemo())) {
            stationname += "(" + bean.getStationMemo() + ")";
        }
        vh.tv_stationname.setText(stationname);

        for (StationRealTimeInfo data : bean.getStationrealtimelist()) {
            HomeRouteViewHolder holder = new HomeRouteViewHolder(mContext, vh.ly_realtime, data.getRouteID(), data.getStationID(), true);
            holder.setData(data);
            vh.ly_realtime.addView(holder.getView());
        }

        vh.ly_stationtitle.setOnClickListener(v -> StationInfoActivity.start(mContext,
                new StationInfo(bean.getStationID(), bean.getStationName(), bean.getStationID(), null, bean.getStationMemo())));
        return convertView;
    }

    static final class ViewHolder {
        LinearLayout ly_stationtitle;
        TextView tv_stationname;
        LinearLayout ly_realtime;
    }
}
