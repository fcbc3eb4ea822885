/*
 * Map screen for picking a point. The camera starts at the located position, and each map tap
 * moves a single marker there and updates a coordinate caption. The OK button returns the caption
 * and the LatLng as the result. The MapView lifecycle is forwarded from the activity callbacks.
 */
package com.dk.qingdaobus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.util.LocationUtil;

import java.util.Locale;

/**
 * 地图选点：点击地图选中一点，确定后以结果码120返回"title"和"latlng"
 */
public class SelectMapPointActivity extends BaseActivity {
    private MapView mapView;
    private AMap aMap;
    private Marker mMarker = null;
    /**
     * Set only by a map tap. OK stays disabled until then, so the result never carries a null
     * point.
     */
    private LatLng mLatLng = null;
    private String mTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_map_point);
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        TextView tv_point = findViewById(R.id.tv_point);
        Button btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setEnabled(false);
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());

        // The camera opens at zoom 16 on the position held by LocationUtil.
        LatLng current = new LatLng(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 16));
        aMap.setOnMapClickListener(latLng -> {
            // The previous marker is removed, so only the latest tap is marked.
            if (mMarker != null) {
                mMarker.remove();
            }
            mMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 1.0f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.buspath_end)));
            mLatLng = latLng;
            // The caption comes from the map_point format filled with latitude and longitude in
            // the default locale. The same text is returned as "title".
            mTitle = String.format(Locale.getDefault(), getString(R.string.map_point), latLng.latitude, latLng.longitude);
            tv_point.setText(mTitle);
            btn_ok.setEnabled(true);
        });
        btn_ok.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("title", mTitle);
            // LatLng is Parcelable, so the caller can read it back from the result intent.
            intent.putExtra("latlng", mLatLng);
            setResult(120, intent);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded to keep the map rendering and to free it on
        // destroy.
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
        mapView.onDestroy();
    }
}
