/*
 * Lists the departure times of one direction, showing each Segmoment's moment text in an
 * item_schedule row.
 */
package com.dk.qingdaobus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.Segmoment;

import java.util.List;

/**
 * The departure times of one direction.
 */
public class ScheduleAdapter extends BaseAdapter {

    /**
     * Public so callers can swap the list. getCount reads it each time, so the swap shows once the
     * adapter is told the data changed.
     */
    public List<Segmoment> mList;

    public ScheduleAdapter(List<Segmoment> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row the list's layout
            // params while leaving the adding to the list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(mList.get(position).getMoment());
        return convertView;
    }
}
