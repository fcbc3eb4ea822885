/*
 * Shows live arrivals for several stops that arrive as a JSON list of StationInfo. For each stop
 * an async request fetches its realtime rows, which replace that stop's earlier rows in
 * realTimeList, while addRouteDistinct keeps one row per route ID in mListRoute; the adapter gets
 * both lists, and item clicks use mListRoute. A background thread posts a message every ten
 * seconds to a main-thread handler that calls refreshData, and pull-down does the same.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.StationDetailAdapter;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//多个站点时，查看各站点路线实时信息的界面
public class StationDetailActivity extends BaseActivity {
	private Context mContext = this;
	private XRefreshView xrefreshview;
	private ListView listview;
	private StationDetailAdapter mAdapter;
	private TextView tv_title;
	private ArrayList<StationRealTimeInfo> realTimeList = new ArrayList<>();
	private ThreadShow thread = null;
	private Thread mThread = null;

	/**
	 * 跳转
	 */
	public static void start(Context context, List<StationInfo> mList) {
		Intent starter = new Intent(context, StationDetailActivity.class);
		// The stop list travels as a Gson JSON string in the "stations" extra, and onCreate parses
		// it back with a TypeToken.
		starter.putExtra("stations", new Gson().toJson(mList));
		context.startActivity(starter);
	}

	private List<StationInfo> mListStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_station_routelist);
		//接收站点列表
		String listJson = getIntent().getStringExtra("stations");
		mListStation = new Gson().fromJson(listJson, new TypeToken<List<StationInfo>>() {
		}.getType());
		// fromJson gives null when the extra is missing, so both a missing and an empty list show
		// a toast and close the screen before any view is bound.
		if (mListStation == null || mListStation.size() == 0) {
			//获取站点信息失败
			ToastUtil.shortToast("获取站点信息失败");
			finish();
			return;
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		xrefreshview = (XRefreshView) findViewById(R.id.xrefreshview);
		listview = (ListView) findViewById(R.id.listview);

		//初始化站点名称
		StationInfo mStation = mListStation.get(0);
		//初始化适配器
		mAdapter = new StationDetailAdapter(realTimeList, mListRoute);
		//初始化站点名称
		tv_title.setText(mStation.getStationName());

		listview.setAdapter(mAdapter);

		initEvent();
		initData();
	}

	/**
	 * 事件处理
	 */
	private void initEvent() {
		findViewById(R.id.iv_left).setOnClickListener(v -> {
			finish();
		});
		listview.setOnItemClickListener((parent, view, position, id) -> {
			// The clicked position is used as an index into mListRoute, the list with one row per
			// route, and not into realTimeList.
			StationRealTimeInfo mRealTime = mListRoute.get(position);
			//跳转到路线详情界面
			RouteInfoActivity.start(mContext, mRealTime.getRouteID(), mRealTime.getStationID(), null);
		});

		xrefreshview.setPullLoadEnable(false);
		xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				super.onRefresh(isPullDown);
				//开始刷新
				refreshData();
			}
		});
	}

	// 获取远程同路线的对象，刷新界面
	private void initData() {
		for (int i = 0; i < mListStation.size(); i++) {
			StationInfo tempStation = mListStation.get(i);

			// One request goes out per stop, and the callbacks can arrive in any order, each
			// merging only its own stop's rows.
			RequestUtil.getInstance().getBusInfoByStationID(tempStation.getStationID(), list -> {
				if (list != null && list.size() > 0) {
					//添加路线信息
					addRouteDistinct(list);
					//移除该站点的旧路线数据
					removeStationData(list.get(0).getStationID());
					//加入到最终列表中
					realTimeList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			});
		}

		//开启线程，定时刷新
		thread = new ThreadShow();
		mThread = new Thread(thread);
		mThread.start();
	}

	//刷新数据
	private void refreshData() {
		//逐一获取各站点的线路
		for (int i = 0; i < mListStation.size(); i++) {
			StationInfo tempStation = mListStation.get(i);

			RequestUtil.getInstance().getBusInfoByStationID(tempStation.getStationID(), list -> {
				// The pull-down indicator stops on the first response from any stop, and empty
				// responses leave both the list and the adapter untouched.
				xrefreshview.stopRefresh();
				if (list != null && list.size() > 0) {
					//添加路线信息
					addRouteDistinct(list);
					//移除该站点的旧路线数据
					removeStationData(list.get(0).getStationID());
					//加入到最终列表中
					realTimeList.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	//移除该站点已有的路线数据
	private void removeStationData(String stationId) {
		// Walking backwards means each removal shifts only indexes that have already been checked.
		for (int j = realTimeList.size() - 1; j >= 0; j--) {
			if (realTimeList.get(j).getStationID().equals(stationId)) {
				realTimeList.remove(j);
			}
		}
	}

	//不重复路线列表
	private ArrayList<StationRealTimeInfo> mListRoute = new ArrayList<>();
	/**
	 * Route IDs are only ever added, so a route keeps the first row seen for it and mListRoute
	 * never shrinks on refresh.
	 */
	private HashMap<String, StationRealTimeInfo> mRouteGroup = new HashMap<>();

	private void addRouteDistinct(List<StationRealTimeInfo> list) {
		//遍历列表，逐个加入去重对象组
		for (int m = 0; m < list.size(); m++) {
			StationRealTimeInfo mRTInfo = list.get(m);
			String routeID = mRTInfo.getRouteID();
			if (!mRouteGroup.containsKey(routeID)) {
				mListRoute.add(mRTInfo);
				mRouteGroup.put(routeID, mRTInfo);
			}
		}
	}

	/**
	 * 主线程
	 */
	Handler handler = new Handler(msg -> {
		switch (msg.what) {
			case 1:
				//时间到了，刷新数据
				refreshData();
				break;
			default:
				break;
		}
		return false;
	});

	/**
	 * 线程类
	 */
	public class ThreadShow implements Runnable {
		@Override
		public void run() {
			// Loops until the activity is destroyed, sleeping 10000 ms between posts. An interrupt
			// is printed and the loop goes on.
			while (!isDestroyed()) {
				try {
					//线程暂停10秒
					Thread.sleep(10000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
