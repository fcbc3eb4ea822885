/*
 * Lists a segment's stations in order, numbered from 1. Three pieces of state steer each bind:
 * selectedindex picks the bold orange row, mRealtimeInfo decides which rows show the bus icon, and
 * the id set through setMostRecentBus tints one icon orange. They are public fields or a setter,
 * so changes appear only when rows are bound again, for example after the adapter is told the data
 * changed.
 */
package com.dk.qingdaobus.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.SegmentBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;

/**
 * The stations of one segment. The selected station is highlighted, a bus icon marks each station
 * where a bus is, and the nearest bus to the selected station is drawn in orange.
 */
public class SegmentStationAdapter extends BaseAdapter {

    /**
     * The first station starts highlighted.
     */
    public int selectedindex = 0;
    public SegmentBean mSegmentInfo;
    public StationRealTimeInfo mRealtimeInfo;
    /**
     * Compared with each row's station id to choose the orange tint; only setMostRecentBus changes
     * it.
     */
    private String mostRecentBusStationId = "";

    public SegmentStationAdapter(SegmentBean segmentInfo, StationRealTimeInfo realtimeInfo) {
        this.mSegmentInfo = segmentInfo;
        this.mRealtimeInfo = realtimeInfo;
    }

    public void setMostRecentBus(String stationId) {
        mostRecentBusStationId = stationId;
    }

    @Override
    public int getCount() {
        return mSegmentInfo.getStationList().size();
    }

    @Override
    public Object getItem(int position) {
        return mSegmentInfo.getStationList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_segment_station, parent, false);
        }
        TextView tv_index = convertView.findViewById(R.id.tv_index);
        TextView tv_station_name = convertView.findViewById(R.id.tv_station_name);
        ImageView iv_bus = convertView.findViewById(R.id.iv_bus);

        StationInfo station = mSegmentInfo.getStationList().get(position);
        // Position 0 shows as "1".
        tv_index.setText(String.valueOf(position + 1));
        tv_station_name.setText(station.getStationName());
        boolean selected = position == selectedindex;
        tv_station_name.setTextColor(parent.getResources().getColor(selected ? R.color.text_orange : R.color.text_main));
        tv_station_name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

        // INVISIBLE keeps the icon's space, so names stay aligned whether or not a bus is shown.
        iv_bus.setVisibility(hasBus(station.getStationID()) ? View.VISIBLE : View.INVISIBLE);
        // equals is called on the station id, so every station in the segment must have a non-null
        // id. The TRANSPARENT branch clears a tint left on a recycled row.
        if (station.getStationID().equals(mostRecentBusStationId)) {
            iv_bus.setColorFilter(parent.getResources().getColor(R.color.text_orange));
        } else {
            iv_bus.setColorFilter(Color.TRANSPARENT);
        }
        return convertView;
    }

    private boolean hasBus(String stationId) {
        // With no real-time info, or no list inside it, no row shows a bus.
        if (mRealtimeInfo == null || mRealtimeInfo.getRealtimeInfoList() == null) {
            return false;
        }
        for (RealTimeInfo info : mRealtimeInfo.getRealtimeInfoList()) {
            // Scans every entry: a station counts only when an entry has its id and that entry's
            // first forecast text does not contain "预计". Entries containing it never light the
            // icon.
            if (stationId.equals(info.getStationID()) && !info.getForeCastInfo1().contains("预计")) {
                return true;
            }
        }
        return false;
    }
}
