/*
 * Shows input-tip places, one name per listitem_record row, in the order of the list it was given.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.TipDistance;

import java.util.ArrayList;

/**
 * 输入提示地点列表
 */
public class SearchLocationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TipDistance> mList;

    public SearchLocationAdapter(Context context, ArrayList<TipDistance> list) {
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
        // The id is the position, not anything from the tip itself.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        if (convertview == null) {
            // The row is inflated against the parent without attaching, so the ListView's layout
            // params apply and the ListView does the adding.
            convertview = LayoutInflater.from(mContext).inflate(R.layout.listitem_record, parent, false);
        }
        TextView tv_itemname = convertview.findViewById(R.id.tv_itemname);
        // Only the name is bound, and it is set on every call, so a recycled row shows the current
        // tip.
        tv_itemname.setText(mList.get(position).getName());
        return convertview;
    }
}
