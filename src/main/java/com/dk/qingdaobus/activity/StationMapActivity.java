/*
 * Shows bus stations as markers on an AMap map: either the list passed to start, or the nearby
 * stations from RequestUtil when no list was passed. start sends the list as JSON in the
 * "stations" extra, and onCreate reads it back with a TypeToken. Both paths end in showStations,
 * which stores the list in mStations, adds one marker per positioned station with the station
 * attached as the marker's object, and centres on the first station. Tapping a marker passes that
 * object to openStation. The MapView depends on the activity forwarding each lifecycle call to it,
 * which the overrides at the end do.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 站点地图：显示给定的站点，未给定时显示附近站点；点击站点查看其线路
 */
public class StationMapActivity extends BaseActivity {
    /**
     * Kept so the marker listener can start other screens with this activity as the context.
     */
    private Context mContext = this;
    private MapView mapView;
    private AMap aMap;
    /**
     * Starts empty, so a tap before any data arrives matches nothing. showStations replaces the
     * reference with the list it was given.
     */
    private List<StationInfo> mStations = new ArrayList<>();

    /**
     * @param stations 要显示的站点，为null时查询附近站点
     */
    public static void start(Context context, List<StationInfo> stations) {
        Intent starter = new Intent(context, StationMapActivity.class);
        if (stations != null) {
            // A null list leaves the extra absent, which onCreate takes as "query nearby". An
            // empty list is still sent as "[]", so it reaches showStations, which only shows the
            // toast.
            starter.putExtra("stations", new Gson().toJson(stations));
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_map);
        mapView = findViewById(R.id.map);
        // Passes the saved state to the map view; the AMap is taken from the view only after this
        // call.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        aMap.setOnMarkerClickListener(marker -> {
            openStation((StationInfo) marker.getObject());
            // Returning true consumes the tap, so the map's default handling of a marker click is
            // skipped.
            return true;
        });

        String listJson = getIntent().getStringExtra("stations");
        if (listJson != null) {
            showStations(new Gson().fromJson(listJson, new TypeToken<List<StationInfo>>() {
            }.getType()));
        } else {
            // The nearby result comes back through the same showStations used for a passed list.
            RequestUtil.getInstance().getBusNearbyInfo(this::showStations);
        }
    }

    private void showStations(List<StationInfo> stations) {
        // On null or empty input no markers are added and mStations keeps its previous list.
        if (stations == null || stations.isEmpty()) {
            ToastUtil.shortToast("附近站点无数据，请刷新后重试");
            return;
        }
        mStations = stations;
        for (StationInfo station : stations) {
            // A station without a position gets no marker but stays in mStations, so it still
            // counts in openStation's name match.
            if (station.getStationPostion() != null) {
                aMap.addMarker(new MarkerOptions().position(toLatLng(station)).title(station.getStationName()))
                        .setObject(station);
            }
        }
        // 第一个（最近的）站点居中
        if (stations.get(0).getStationPostion() != null) {
            // Only the first station decides the view, at zoom 16. If it has no position, the
            // camera stays where it was.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(stations.get(0)), 16));
        }
    }

    /**
     * 同名站点有多个时查看各站的线路，否则查看该站的线路
     */
    private void openStation(StationInfo station) {
        // Collects every station in mStations with the tapped station's name. Objects.equals lets
        // two null names match. The tapped station is itself in the list, so it always counts
        // once.
        List<StationInfo> sameStations = new ArrayList<>();
        for (StationInfo item : mStations) {
            if (Objects.equals(item.getStationName(), station.getStationName())) {
                sameStations.add(item);
            }
        }
        // More than one match means the name is shared: two markers named the same give a size of
        // 2, and both are opened together.
        if (sameStations.size() > 1) {
            StationDetailActivity.start(mContext, sameStations);
        } else {
            StationInfoActivity.start(mContext, station);
        }
    }

    private static LatLng toLatLng(StationInfo station) {
        // Callers check that the position is non-null first, since it is read twice here.
        return new LatLng(station.getStationPostion().getLatitude(), station.getStationPostion().getLongitude());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards to the map view after the activity's own handling, so
        // the map pauses, resumes, saves and frees itself along with the screen.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
