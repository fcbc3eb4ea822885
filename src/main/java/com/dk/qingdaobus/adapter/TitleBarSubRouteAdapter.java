/*
 * Shows each SubRouteTitle's route name in an item_subroute row. The checked flag is read on every
 * bind, so ticking another item shows after the adapter refreshes.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.SubRouteTitle;

import java.util.ArrayList;

/**
 * The sub-routes offered in the route page's title dropdown; the checked one is shown in blue.
 */
public class TitleBarSubRouteAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SubRouteTitle> mList;

    public TitleBarSubRouteAdapter(Context context, ArrayList<SubRouteTitle> list) {
        this.mContext = context;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subroute, parent, false);
        }
        SubRouteTitle item = mList.get(position);
        // The row is cast as a whole, so item_subroute's root must be a TextView.
        TextView tv_route_name = (TextView) convertView;
        tv_route_name.setText(item.getRouteName());
        // Both colours are set explicitly, so a recycled row drops the blue of an item that was
        // checked before.
        tv_route_name.setTextColor(mContext.getResources().getColor(item.isChecked() ? R.color.text_blue : R.color.text_main));
        return convertView;
    }
}
