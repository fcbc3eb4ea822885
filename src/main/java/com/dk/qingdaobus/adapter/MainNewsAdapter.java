/*
 * Binds bus news summaries to a RecyclerView and loads each title picture with Glide. Unread items
 * get a visible "new" marker and a black title. Tapping an item marks it read, saves it through
 * DbUtil's database manager, and opens WebviewActivity with the title and the navigation URL. The
 * context comes from the first parent seen in onCreateViewHolder and is reused for binding and
 * clicks.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.WebviewActivity;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.util.DbUtil;

import java.util.List;

public class MainNewsAdapter extends RecyclerView.Adapter<MainNewsAdapter.NewsViewHolder> {

    private Context mContext;
    private List<BusCompInfoSummary> mList;

    public MainNewsAdapter(List<BusCompInfoSummary> list) {
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onCreateViewHolder runs before any onBindViewHolder, so mContext is set before binding
        // uses it.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new NewsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_news_main, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, final int position) {
        Glide.with(mContext).load(mList.get(position).getTitlePicUrl()).into(holder.ivHead);
        // Read items hide the marker with INVISIBLE, which keeps its space, and use the text_main
        // colour. Unread items show the marker and a black title.
        holder.ivNew.setVisibility(mList.get(position).isRead()? View.INVISIBLE : View.VISIBLE);
        holder.tvTitle.setTextColor(mContext.getResources().getColor(mList.get(position).isRead()? R.color.text_main : R.color.black));
        holder.tvTitle.setText(mList.get(position).getTitle());
        holder.itemView.setOnClickListener(v -> {
            // The marker and the read flag change in memory first. A failed database update is
            // only printed, and navigation still goes ahead.
            holder.ivNew.setVisibility(View.INVISIBLE);
            mList.get(position).setRead(true);
            try {
                DbUtil.getInstance().getDbManager().update(mList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = mList.get(position).getNavigationUrl();
            // For example, a URL ending in "PubInformation" for ID 42 becomes
            // "...PubInformation?pulishid=42". Other URLs open unchanged, and a null URL throws
            // here.
            if (url.contains("PubInformation")) {
                url += "?pulishid=" + mList.get(position).getID();
            }
            WebviewActivity.start(mContext, mList.get(position).getTitle(), url);
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one news item's views, looked up once when the holder is created.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivNew;
        private TextView tvDate;
        private ImageView ivHead;
        private TextView tvTitle;
        private TextView tvDesc;

        NewsViewHolder(View view) {
            super(view);
            ivNew = view.findViewById(R.id.iv_new);
            tvDate = view.findViewById(R.id.tv_date);
            ivHead = view.findViewById(R.id.iv_head);
            tvTitle = view.findViewById(R.id.tv_title);
            tvDesc = view.findViewById(R.id.tv_desc);
        }

    }
}
