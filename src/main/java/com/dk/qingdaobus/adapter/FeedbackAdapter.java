/*
 * Shows each feedback entry in list order: its text and either the reply prefixed with "回复：" or
 * the placeholder "等待回复".
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.FeedBInfo;

import java.util.List;

/**
 * 意见反馈列表：反馈内容和回复
 */
public class FeedbackAdapter extends BaseAdapter {

    private List<FeedBInfo> mList;
    private Context mContext;

    public FeedbackAdapter(Context context, List<FeedBInfo> list) {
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
        // The id is the position, so it is not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedBInfo info = mList.get(position);
        // Recycled rows are reused, but both text views are looked up by id on every bind.
        // TextUtils.isEmpty treats a null reply like "", so both show the placeholder; a reply
        // "ok" shows as "回复：ok".
        View view = convertView == null ? View.inflate(mContext, R.layout.listitem_feedback, null) : convertView;
        ((TextView) view.findViewById(R.id.tv_content)).setText(info.getContent());
        ((TextView) view.findViewById(R.id.tv_reply)).setText(TextUtils.isEmpty(info.getReplyContent())
                ? "等待回复" : String.format("回复：%s", info.getReplyContent()));
        return view;
    }
}
