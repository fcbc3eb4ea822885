/*
 * Shows favourite stations as list rows. Each row has a clickable title and a container holding
 * one real-time entry view per route saved under that station. The context and inflater are taken
 * from the parent on the first getView call and kept for later calls. Clicking a row's title
 * builds a StationInfo from the bean's id, name, coordinates and memo, and opens
 * StationInfoActivity with it.
 */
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
import com.dk.qingdaobus.bean.LocationPoint;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.viewholder.HomeFavoriteListViewHolder;

import java.util.List;

public class HomeFavoriteListViewAdapter extends BaseAdapter {

    private List<FavoriteTotalBean> mList;

    private Context mContext;

    private LayoutInflater mInflater;

    public HomeFavoriteListViewAdapter(List<FavoriteTotalBean> list) {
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
        // The constructor takes no context, so the first bind supplies both the context and the
        // inflater, and every later bind reuses them.
        if(mContext == null) {
            mContext = parent.getContext();
            mInflater = LayoutInflater.from(mContext);
        }
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.home_favorite_grid_view_item, parent,false);
            vh.ly_stationtitle = convertView.findViewById(R.id.ly_stationtitle);
            vh.ly_realtime = convertView.findViewById(R.id.ly_realtime);
            vh.tv_stationname = convertView.findViewById(R.id.tv_stationname);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            // Each bind adds fresh children to this container. A recycled row must be emptied
            // first, or the previous station's entries would stay beside the new ones.
            vh.ly_realtime.removeAllViews();
        }
        // A non-empty memo is added in parentheses, for example "Main St" with memo "north" shows
        // "Main St(north)".
        String stationname = mList.get(position).getStationName();
        if(!TextUtils.isEmpty(mList.get(position).getStationMemo())) {
            stationname += "(" + mList.get(position).getStationMemo()+")";
        }
        vh.tv_stationname.setText(stationname);

        // A null list leaves the container empty. Otherwise each entry gets its own holder built
        // from its route and station ids, is refreshed, and has its view appended in list order.
        List<StationRealTimeInfo> dataList = mList.get(position).getStationrealtimelist();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                HomeFavoriteListViewHolder holder = new HomeFavoriteListViewHolder(mContext, vh.ly_realtime, dataList.get(i).getRouteID(), dataList.get(i).getStationID(), true);
                holder.refreshData();
                vh.ly_realtime.addView(holder.getView());
            }
        }

        // The listener is replaced on every bind, so it always reads the position this row was
        // last bound to.
        vh.ly_stationtitle.setOnClickListener(v -> {
            StationInfo station = new StationInfo(mList.get(position).getStationID(), mList.get(position).getStationName(), mList.get(position).getStationID(),
                    new LocationPoint(mList.get(position).getLon(), mList.get(position).getLat()), mList.get(position).getStationMemo());
            StationInfoActivity.start(mContext, station);
        });
        return convertView;
    }

    static final class ViewHolder {
        LinearLayout ly_stationtitle;
        TextView tv_stationname;
        LinearLayout ly_realtime;
    }

}
