/*
 * Shows a bus news list under a title bar whose back icon is hidden. initView attaches
 * MainNewsAdapter over mList to the RecyclerView and makes the first refreshData call.
 * Pull-to-refresh calls refreshData again; its callback stops the refresh indicator, replaces the
 * list contents and notifies the adapter. Load-more is not paged and closes its footer at once.
 */
package com.dk.qingdaobus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.MainNewsAdapter;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交资讯
 */

public class NewsFragment extends Fragment {
    private ImageView ivLeft;
    private TextView tvTitle;

    private XRefreshView xrContent;
    private RecyclerView rvContent;

    private MainNewsAdapter mAdapter;
    /**
     * The same list object is handed to the adapter and is then cleared and refilled in place by
     * refreshData.
     */
    private List<BusCompInfoSummary> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        initView(view);

        return view;
    }

    private void initView(View view) {
        ivLeft = view.findViewById(R.id.iv_left);
        tvTitle = view.findViewById(R.id.tv_title);
        xrContent = view.findViewById(R.id.xr_content);
        rvContent = view.findViewById(R.id.rv_content);

        ivLeft.setVisibility(View.GONE);
        tvTitle.setText("资讯");

        mAdapter = new MainNewsAdapter(mList);
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContent.setAdapter(mAdapter);

        xrContent.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                refreshData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Load-more ends immediately, so scrolling to the end never fetches more items.
                xrContent.stopLoadMore();
            }
        });

        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current items each time the page returns to the foreground, without fetching
        // new data.
        mAdapter.notifyDataSetChanged();
    }

    private void refreshData() {
        // Requests news of type "14". After the clear, a null result leaves the list empty.
        RequestUtil.getInstance().getBusNewsByType("14", (List<BusCompInfoSummary> list) -> {
            // This also runs for the first load from initView, when no pull is in progress.
            xrContent.stopRefresh();

            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }

            mAdapter.notifyDataSetChanged();
        });
    }
}
