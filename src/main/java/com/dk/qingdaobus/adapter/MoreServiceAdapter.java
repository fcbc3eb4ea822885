/*
 * Lists "more services" entries in a RecyclerView, each with an icon drawable and a name, and
 * starts a screen when one is tapped. The click is resolved in two steps. First the entry's
 * display name is mapped to a small code. Then the code picks either the news list with a category
 * string or an activity started from the entry's own class. The context comes from the first
 * parent passed to onCreateViewHolder.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.BusNewsListActivity;
import com.dk.qingdaobus.bean.MoreServiceModel;

import java.util.List;

public class MoreServiceAdapter extends RecyclerView.Adapter<MoreServiceAdapter.MSViewHolder> {

    private Context mContext;
    private List<MoreServiceModel> mList;

    public MoreServiceAdapter(List<MoreServiceModel> list) {
        this.mList = list;
    }

    @Override
    public MSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new MSViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_more_services, parent, false));
    }

    @Override
    public void onBindViewHolder(MSViewHolder holder, final int position) {
        // getImg must return a drawable resource id, because getDrawable throws
        // Resources.NotFoundException for an unknown id.
        holder.imgIv.setImageDrawable(mContext.getResources().getDrawable(mList.get(position).getImg()));
        holder.titleTv.setText(mList.get(position).getName());
        holder.itemView.setOnClickListener(view -> {
            int id = -1;
            // Names must match exactly, and any other name leaves id at -1. A null name makes this
            // switch throw NullPointerException.
            switch (mList.get(position).getName()) {
                case "线路动态":
                case "资讯消息":
                    id = 0;
                    break;
                case "啤酒节":
                    id = 1;
                    break;
                case "包租车":
                    id = 2;
                    break;
                case "意见反馈":
                    id = 3;
                    break;
                case "失物招领":
                    id = 4;
                    break;

            }
            // For example, "包租车" gives id 2 and opens the news list with category "11". "意见反馈",
            // "失物招领" and unmatched names all start the entry's getClsName class, so that class
            // must be set for them.
            switch (id) {
                // Both "线路动态" and "资讯消息" arrive here and open the same news category.
                case 0:
                    BusNewsListActivity.start(mContext, "0", null);
                    break;
                case 1:
                    BusNewsListActivity.start(mContext, "1", null);
                    break;
                case 2:
                    BusNewsListActivity.start(mContext, "11", null);
                    break;
                case 3:
                    mContext.startActivity(new Intent(mContext, mList.get(position).getClsName()));
                    break;
                case 4:
                    mContext.startActivity(new Intent(mContext, mList.get(position).getClsName()));
                    break;
                case -1:
                    mContext.startActivity(new Intent(mContext, mList.get(position).getClsName()));
                    break;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MSViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIv;
        private TextView titleTv;

        public MSViewHolder(View view) {
            super(view);
            imgIv = (ImageView) view.findViewById(R.id.img_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
        }
    }
}
