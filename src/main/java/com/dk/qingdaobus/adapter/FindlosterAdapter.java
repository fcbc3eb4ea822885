/*
 * Binds lost-item records to rows of an Android list, one row per record, reusing recycled row
 * views through a holder kept in each view's tag. getView fills in the item name, the description,
 * the place (with the route name added in brackets when present) and a date. It shows the found
 * marker only for records whose flag is "1". The list is stored as passed to the constructor.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.LostGoodsInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FindlosterAdapter extends BaseAdapter{

    private List<LostGoodsInfo> mList;
    private Context mContext;

    public FindlosterAdapter(Context context, List<LostGoodsInfo> list){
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
        final LostGoodsInfo info = mList.get(position);
        ViewHolder vh = null;
        View view = null;
        // A new row is inflated and its child views looked up once. Recycled rows reuse the holder
        // stored in their tag, so the tag must be set whenever a row is created.
        if (convertView == null) {
            vh = new ViewHolder();
            view = View.inflate(mContext, R.layout.listitem_findloster, null);
            vh.tv_title = (TextView) view.findViewById(R.id.tv_title);
            vh.tv_content = (TextView) view.findViewById(R.id.tv_content);
            vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
            vh.tv_address = (TextView) view.findViewById(R.id.tv_address);
            vh.iv_get = (ImageView) view.findViewById(R.id.iv_get);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        vh.tv_title.setText(String.format("物品名称：%s", info.getGoodsName()));
        vh.tv_content.setText(String.format("物品描述：%s", info.getGoodsDescribe()));

        // For example, address "Station A" with route "5" becomes "Station A[5]". An empty or null
        // route name leaves the address as it is.
        String address = info.getAddressInfo();
        if (!TextUtils.isEmpty(info.getRouteName())) {
            address = address + "[" + info.getRouteName() + "]";
        }
        vh.tv_address.setText(String.format("地点：%s", address));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // java.sql.Date.valueOf needs a "yyyy-mm-dd" string and throws IllegalArgumentException
        // otherwise. The date it builds is at midnight, so "2020-05-03" formats to "2020-05-03
        // 00:00:00", and the replace below leaves "2020-05-03 " with a trailing space.
        String timestr = sdf.format(Date.valueOf(info.getLostTime()));
        if (timestr.contains("00:00:00")) {
            timestr = timestr.replace("00:00:00", "");
        }
        vh.tv_time.setText(timestr);
        // Calling equals on the constant means a null flag hides the marker instead of throwing.
        if ("1".equals(info.getIsGet())) {
            vh.iv_get.setVisibility(View.VISIBLE);
        } else {
            vh.iv_get.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds a row's child views so binding a recycled row skips findViewById.
     */
    public class ViewHolder{
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
        TextView tv_address;
        ImageView iv_get;
    }
}
