/*
 * Shows live arrivals at one stop that arrives as a Parcelable StationInfo. The first load sorts
 * the rows with RealTimeUtil, fills realTimeList, and only then starts the ten-second refresh
 * thread. Both the timer, through the handler, and pull-down call refreshData, which replaces the
 * list only when the response has rows. showTitle fills in a missing stop name from the first
 * realtime row.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.StationInfoAdapter;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.util.RealTimeUtil;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

import java.util.ArrayList;

//单个站点时，查看站点路线实时信息的界面
public class StationInfoActivity extends BaseActivity {
    private Context mContext = this;
    private XRefreshView xrefreshview;
    private ListView listview;
    private StationInfoAdapter mAdapter;
    private TextView tv_title;
    /**
     * Taken from the parcel in onCreate and used for every request, both the first load and each
     * refresh.
     */
    private String stationId = "";
    private ArrayList<StationRealTimeInfo> realTimeList = new ArrayList<>();
    private ThreadShow thread = null;
    private Thread mThread = null;
    private StationInfo mStation = null;

    /**
     * 跳转
     */
    public static void start(Context context, StationInfo mStationInfo) {
        Intent starter = new Intent(context, StationInfoActivity.class);
        starter.putExtra("station", mStationInfo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_station_routelist);
        // A missing or null "station" extra shows a toast and closes the screen before any view is
        // set up.
        mStation = (StationInfo) getIntent().getParcelableExtra("station");
        if (mStation == null) {
            //获取站点信息失败
            ToastUtil.shortToast("获取站点信息失败");
            finish();
            return;
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        xrefreshview = (XRefreshView) findViewById(R.id.xrefreshview);
        listview = (ListView) findViewById(R.id.listview);
        stationId = mStation.getStationID();
        mAdapter = new StationInfoAdapter(realTimeList);
        tv_title.setText(mStation.getStationName());
        listview.setAdapter(mAdapter);

        findViewById(R.id.iv_left).setOnClickListener(v -> {
            finish();
        });
        initEvent();
        initData();
    }

    /**
     * 事件处理
     */
    private void initEvent() {
        listview.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes realTimeList, which holds the rows in the order RealTimeUtil
            // sorted them.
            StationRealTimeInfo mRealTime = realTimeList.get(position);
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

    // 远程同路线的对象，刷新界面
    private void initData() {
        RequestUtil.getInstance().getBusInfoByStationID(stationId, list -> {
            // The first load clears even on a null or empty response, so the list starts empty
            // instead of showing stale rows.
            realTimeList.clear();
            if (list != null && list.size() > 0) {
                RealTimeUtil.SortRealTimeList(list);
                realTimeList.addAll(list);
            }
            //显示标题
            showTitle();
            mAdapter.notifyDataSetChanged();
            //开启线程定时刷新
            thread = new ThreadShow();
            mThread = new Thread(thread);
            mThread.start();
        });
    }

    //刷新数据
    private void refreshData() {
        RequestUtil.getInstance().getBusInfoByStationID(stationId, list -> {
            xrefreshview.stopRefresh();
            // On a refresh, a null or empty response keeps the rows already shown, and the list is
            // cleared only when new rows arrive.
            if (list != null && list.size() > 0) {
                realTimeList.clear();
                RealTimeUtil.SortRealTimeList(list);
                realTimeList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
            //显示标题
            showTitle();
        });
    }

    //显示标题
    private void showTitle() {
        // The name is filled only when the parcel had none and rows exist. After that it is
        // non-empty, so later calls change nothing.
        if (TextUtils.isEmpty(mStation.getStationName()) && realTimeList.size() != 0) {
            mStation.setStationName(realTimeList.get(0).getStationName());
            tv_title.setText(mStation.getStationName());
        }
    }

    /**
     * 主线程
     */
    Handler handler = new Handler(msg -> {
        // Message 1 from ThreadShow triggers refreshData on the main thread, where the adapter and
        // views can be touched.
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
            // Loops until the activity is destroyed, posting message 1 every 10000 ms. An
            // interrupt is printed and the loop goes on.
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
