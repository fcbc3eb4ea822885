/*
 * Lists bus news of one type. start() stores the type and an optional route ID in static fields
 * rather than intent extras, so the newest call's values apply. initData first shows cached items
 * from the database, then refreshBusNews replaces them with the network result. When a route ID is
 * set, that result is filtered to the route. Tapping an item marks it read, saves the list and
 * opens BusNewsDetailActivity, and pulling down repeats the refresh.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.BusNewsAdapter;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BusNewsListActivity extends BaseActivity {
	private Context mContext = this;
	private ImageView iv_left;
	private TextView tv_title;

	private XRefreshView xrefreshview;
	private ListView listview;

	private List<BusCompInfoSummary> newslist = new ArrayList<>();
	private BusNewsAdapter newsAdapter;

    /**
     * The defaults "0" and "" apply when the screen opens without start() ever being called.
     */
    private static String sType = "0";
    private static String sRouteID = "";

    public static void start(Context context, String type, String routeID) {
        sType = type;
        sRouteID = routeID;
        Intent intent = new Intent(context, BusNewsListActivity.class);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_news_list);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		xrefreshview = (XRefreshView) findViewById(R.id.xrefreshview);
		listview = (ListView) findViewById(R.id.listview);

		initEvent();
		initData();
	}

	private void initEvent() {
		iv_left.setOnClickListener(v -> onBackPressed());
        listview.setOnItemClickListener((parent, view, position, id) -> {
			// Marks the tapped item read, stores the whole list, and sends NEWS_REFRESHED before
			// opening the detail.
			newslist.get(position).setRead(true);
			newsAdapter.notifyDataSetChanged();
			try {
                // Writes every item in newslist, not just the tapped one. A failure is printed and
                // ignored, so the detail screen still opens.
                DbUtil.getInstance().getDbManager().update(newslist);
            } catch (Exception e) {
			    e.printStackTrace();
			}
			MessageManager.getInstance().sendMessege(MessageManager.NEWS_REFRESHED);
			BusNewsDetailActivity.start(mContext, newslist.get(position));
		});

		xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				refreshBusNews();
			}

			@Override
			public void onLoadMore(boolean isSilence) {
				super.onLoadMore(isSilence);
			}
		});
	}

	private void initData() {
		// getTypeTextString maps the type code to a string resource ID for the title.
		tv_title.setText(getString(BusCompInfoSummary.getTypeTextString(sType)));
		newsAdapter = new BusNewsAdapter(this, newslist);
		listview.setAdapter(newsAdapter);
		newslist.clear();
		newslist.addAll(RequestUtil.getInstance().getBusNewsFromDatabase(sType));
		newsAdapter.notifyDataSetChanged();
		refreshBusNews();
	}

	private void refreshBusNews() {
		RequestUtil.getInstance().getBusNewsByType(sType, list -> {
			// NEWS_REFRESHED is sent only after refreshing types "0" and "1".
			if (Objects.equals(sType, "0") || Objects.equals(sType, "1")) {
				MessageManager.getInstance().sendMessege(MessageManager.NEWS_REFRESHED);
			}
			// Stops the spinner before the null check, so it ends even on failure. A null list
			// keeps the items already shown.
			xrefreshview.stopRefresh();
			if (list != null) {
				newslist.clear();
				// With a route set, only unread items whose comma-separated routeID contains
				// sRouteID exactly are kept. For example, sRouteID "5" and routeID "15,5,7" split
				// into "15", "5" and "7", and the item is kept because "5" matches.
				if (TextUtils.isEmpty(sRouteID)) {
					newslist.addAll(list);
				} else {
					for (BusCompInfoSummary summary : list) {
						String routeID = summary.getRouteID();
						if (!TextUtils.isEmpty(routeID) && !summary.isRead()) {
							for (String routeIDStr : routeID.split(",")) {
								if (sRouteID.equals(routeIDStr)) {
									newslist.add(summary);
								}
							}
						}
					}
				}
				newsAdapter.notifyDataSetChanged();
			}
		});
	}
}
