/*
 * Supplies feedback types to a dropdown, showing each Typeentry's item key in the platform's
 * simple_spinner_dropdown_item layout.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dk.qingdaobus.bean.dbmodel.Typeentry;

import java.util.List;

/**
 * 反馈类型下拉列表
 */
public class FeedbackTypeAdapter extends BaseAdapter {

    private List<Typeentry> mList;
    private Context mContext;

    public FeedbackTypeAdapter(Context context, List<Typeentry> list) {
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
        // The id is the position, so a caller maps a choice back through getItem, not through a
        // stored id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // That platform layout's root is itself a TextView, so the row is cast directly. With only
        // getView overridden, BaseAdapter uses the same view for the dropdown.
        View view = convertView == null ? View.inflate(mContext, android.R.layout.simple_spinner_dropdown_item, null) : convertView;
        ((TextView) view).setText(mList.get(position).getItemKey());
        return view;
    }
}
