/*
 * Adapts a list of news summaries for a ListView, one row per item in list order. listitem_busnews
 * is inflated only when no recycled row is offered. Its three views are cached in a ViewHolder
 * stored in the row's tag and reused on later binds.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.BusCompInfoSummary;

import java.util.List;

/**
 * Backs a news list. It keeps the caller's list reference; unread items show the dot and a black
 * title.
 */
public class BusNewsAdapter extends BaseAdapter {

    private List<BusCompInfoSummary> mList;
    private Context mContext;

    public BusNewsAdapter(Context context, List<BusCompInfoSummary> list) {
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
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BusCompInfoSummary info = mList.get(position);
        ViewHolder vh;
        View view;
        // A new row gets its holder here. A recycled row must come from this adapter, since its
        // tag is cast straight to ViewHolder.
        if (convertView == null) {
            vh = new ViewHolder();
            view = View.inflate(mContext, R.layout.listitem_busnews, null);
            vh.iv_new = (ImageView) view.findViewById(R.id.iv_new);
            vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // INVISIBLE keeps the dot's space, so titles line up in read and unread rows. Visibility
        // and colour are both set on every bind, so a recycled row never keeps the previous item's
        // look.
        vh.iv_new.setVisibility(info.isRead() ? View.INVISIBLE : View.VISIBLE);
        vh.tv_title.setTextColor(mContext.getResources().getColor(info.isRead() ? R.color.text_main : R.color.black));
        vh.tv_title.setText(info.getTitle());
        vh.tv_time.setText(info.getRealeaseTime());
        return view;
    }

    /**
     * Holds the row's views so getView can skip findViewById on recycled rows.
     */
    public class ViewHolder {
        ImageView iv_new;
        TextView tv_title;
        TextView tv_time;
    }
}
