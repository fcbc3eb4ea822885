/*
 * Lists lost-item notices in list order, filling title, description, contact person and phone
 * number into listitem_findloster rows. Each bind finds the text views by id again.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.InquiryGood;

import java.util.List;

/**
 * 寻物启事列表
 */
public class FindlostAdapter extends BaseAdapter {

    private List<InquiryGood> mList;
    private Context mContext;

    public FindlostAdapter(Context context, List<InquiryGood> list) {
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
        // The id is the position, so it shifts if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InquiryGood info = mList.get(position);
        // The layout's ids are reused: the contact person goes into tv_address with the prefix
        // "联系人：", and the phone number into tv_time.
        View view = convertView == null ? View.inflate(mContext, R.layout.listitem_findloster, null) : convertView;
        ((TextView) view.findViewById(R.id.tv_title)).setText(info.getTitle());
        ((TextView) view.findViewById(R.id.tv_content)).setText(info.getContent());
        ((TextView) view.findViewById(R.id.tv_address)).setText(String.format("联系人：%s", info.getContactor()));
        ((TextView) view.findViewById(R.id.tv_time)).setText(info.getTelNum());
        return view;
    }
}
