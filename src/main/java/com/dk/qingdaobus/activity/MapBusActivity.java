/*
 * Map screen that follows one bus, named by the busName extra. refreshTask queries the bus state
 * right away and reschedules itself every 10 seconds on the main handler until the activity is
 * destroyed. Each reply either shows a not-running text or moves a single marker and the camera to
 * the bus. The MapView lifecycle is forwarded from the activity callbacks.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.util.RequestUtil;

/**
 * 车辆位置：在地图上显示指定车辆当前所在的位置，每10秒刷新
 */
public class MapBusActivity extends BaseActivity {
    private MapView mapView;
    private AMap aMap;
    private TextView tv_bus_state;
    private Marker busMarker;
    private String mBusName;
    /**
     * Created with the activity on the main thread, so the delayed refreshes run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Starts this screen for the given bus name. The same "busName" key is read back in onCreate.
     */
    public static void start(Context context, String busName) {
        Intent starter = new Intent(context, MapBusActivity.class);
        starter.putExtra("busName", busName);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_bus);
        mBusName = getIntent().getStringExtra("busName");
        mapView = findViewById(R.id.map);
        // MapView needs onCreate forwarded before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        tv_bus_state = findViewById(R.id.tv_bus_state);
        ((TextView) findViewById(R.id.tv_title)).setText(mBusName);
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        // Runs the first query at once, and that run schedules the next one 10 s later.
        refreshTask.run();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadBus();
            // Stops rescheduling once the activity is destroyed. onDestroy also removes any
            // refresh still pending.
            if (!isDestroyed()) {
                mHandler.postDelayed(this, 10 * 1000);
            }
        }
    };

    private void loadBus() {
        RequestUtil.getInstance().queryBusState(mBusName, busInfo -> {
            // A null reply or any state other than "1" shows the not-running text and leaves the
            // last marker where it was.
            if (busInfo == null || !"1".equals(busInfo.getState())) {
                tv_bus_state.setText(getString(R.string.route_bus_not_running, mBusName));
                return;
            }
            tv_bus_state.setText(getString(R.string.route_bus_info, busInfo.getRouteName(), mBusName, busInfo.getStationName()));
            LatLng latLng = new LatLng(busInfo.getLatitude(), busInfo.getLongitude());
            // Removing the old marker first keeps exactly one bus marker on the map.
            if (busMarker != null) {
                busMarker.remove();
            }
            // The anchor (0.5, 1.0) puts the icon's bottom centre on the bus position.
            busMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f).position(latLng).title(mBusName)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bus_1p)));
            // Every successful refresh recentres at zoom 16, so any panning by the user is undone
            // within 10 s.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(refreshTask);
        mapView.onDestroy();
    }
}
