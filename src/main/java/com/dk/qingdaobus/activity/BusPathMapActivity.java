/*
 * Shows one planned transit route on a map, with a summary bar, zoom-dependent station markers and
 * a share action. The static start method packs the route, both endpoints and the chosen line ids
 * into an Intent. onCreate then sets up the map and calls initView, initEvent and initData in that
 * order; initData reads the extras, fills the summary and draws the path. Drawing collects key
 * points into a bounds builder, and the camera is fitted to those points. A camera listener adds
 * station markers at zoom 14 or more and removes them below that. Tapping a line-name label opens
 * RouteInfoActivity, and the share button sends a screenshot through the share board.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RailwayStationItem;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.WalkStep;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.config.CustomConfig;
import com.dk.qingdaobus.util.SystemUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 公交线路地图显示类
 *
 */
public class BusPathMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the single summary line from loadBottomInfo: duration, ride distance, walking
     * distance and, optionally, cost.
     */
    private TextView tv_routedetails = null;
    private Button btn_share;

    /**
     * Read from the Intent in initData; loadBottomInfo, drawBusLine and drawStation all read it,
     * so it must be set before any of them runs.
     */
    private BusPath mBusPath = null;
    private AMap aMap;
    private MapView mapView;

    /**
     * Only addMarker adds to this list, so a map click hides info windows for these markers but
     * not for station or line-name markers.
     */
    private List<Marker> markerlist = new ArrayList<Marker>();// 存放路段中所有经过点的Marker
    private LatLng llfrom; // 起点
    private LatLng llto = null; // 终点
    /**
     * Chunk width, in characters, used by addMarker when it splits long snippets into lines.
     */
    private int textLengthLimit = 18;
    private ImageView iv_left;
    private TextView tv_title_from, tv_title_to;
    private TextView tv_route;
    /**
     * Overlay that shows the map snapshot only for the moment the screen is captured during
     * sharing.
     */
    private ImageView iv_map_screenshot;
    private Context mContext;
    /**
     * Stroke and fill colours for the accuracy circle set in setupLocationStyle, with alpha values
     * of 180 and 10 out of 255.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Holds two markers per passed station, a dot and a name label; drawStation and clearStation
     * treat a non-empty list as "stations are shown".
     */
    List<Marker> mListStationMarker = new ArrayList<>();
    /**
     * Line ids taken from the "routeIds" extra by splitting on ';'; getSelectBusLine matches
     * candidate lines against them.
     */
    private String[] mAryRouteIds;

    /**
     * Requires both place names and busPath and silently does nothing without them; routeIds is
     * passed as given, so "12;34" later selects the lines whose id is 12 or 34.
     */
    public static void start(Context context, LatLng llfrom, LatLng llto, String from, String to, BusPath busPath, String routeIds) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || busPath == null) {
            return;
        }
        Intent intent = new Intent(context, BusPathMapActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("llfrom", llfrom);
        intent.putExtra("llto", llto);
        intent.putExtra("busPath", busPath);
        intent.putExtra("routeIds", routeIds);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_buspath);

        mContext = this;

        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate before getMap is used; the other lifecycle callbacks
        // below forward to it in the same way.
        mapView.onCreate(savedInstanceState);
        // On first creation this hides the SDK's own location and zoom buttons, turns on the
        // location layer and applies the custom location style.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setMyLocationEnabled(true);
            setupLocationStyle(5);
        }

        // initView must bind the views before initEvent attaches listeners to them, and initData
        // needs both the views and aMap ready.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        String from = getIntent().getStringExtra("from");
        String to = getIntent().getStringExtra("to");

        // The start and end points are used by drawBusLine for the first and last markers and for
        // the camera bounds.
        llfrom = getIntent().getParcelableExtra("llfrom");
        llto = getIntent().getParcelableExtra("llto");

        if (!TextUtils.isEmpty(from)) {
            tv_title_from.setText(String.format(getString(R.string.from), from));
        }

        if (!TextUtils.isEmpty(to)) {
            tv_title_to.setText(String.format(getString(R.string.to), to));
        }

        mBusPath = getIntent().getParcelableExtra("busPath");
        mAryRouteIds = getIntent().getStringExtra("routeIds").split(";");

        // The summary is filled before the map drawing; both read only mBusPath.
        loadBottomInfo();
        drawBusLine();
    }

    //获取这一步的导航信息
    private String getInfos(List<WalkStep> walks) {
        // Joins the walking instructions with <br/> and numbers them only when there are several.
        // For example, two steps A and B give "步骤1:A<br/>步骤2:B", one step gives just A, and an
        // empty list gives "".
        StringBuffer infos = new StringBuffer("");
        for (int j = 0; j < walks.size(); j++) {
            WalkStep step = walks.get(j);
            if (j != 0) {
                infos.append("<br/>");
            }
            if (walks.size() == 1) {
                infos.append(step.getInstruction());
            } else {
                infos.append("步骤" + String.valueOf(j + 1) + ":" + step.getInstruction());
            }
        }
        return infos.toString();
    }

    //添加气泡
    private void addMarker(LatLng locationLatLng, String title, String snippet, int drawable) {
        // Splits the snippet into lines of textLengthLimit characters, inserting from the last cut
        // backwards so earlier offsets stay valid. For example, 40 characters give Num 2, with
        // inserts at 35 and then at 17; titles containing "步行" are left unwrapped.
        int Num = snippet.length() / textLengthLimit;
        if (Num > 0 && !title.contains("步行")) {
            StringBuilder buffer = new StringBuilder(snippet);
            for (; Num > 0; Num--) {
                buffer.insert((textLengthLimit * Num) - 1, "\n");
            }
            snippet = buffer.toString();
        }
        // Anchored at the bottom centre so the icon's tip sits on the point; each marker is
        // recorded for the map-click handler.
        Marker m = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .position(locationLatLng)
                .title(title)
                .snippet(snippet).icon(
                        BitmapDescriptorFactory.fromResource(drawable)));
        markerlist.add(m);
    }

    //画线路
    private void drawBusLine() {
        // Reset for every step. It becomes true when a middle step has no walk, or a walk of 10 m
        // or less, and it picks the transfer icon for that step's bus or rail marker.
        Boolean isSameStation = false;

        // Bounds take only key points: the start, each walk's first point, each boarding point,
        // the first railway via stop and the destination.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mBusPath.getSteps().size(); i++) {
            BusStep step = mBusPath.getSteps().get(i);
            isSameStation = false;
            // For the first step the start marker is placed at llfrom rather than at the first
            // polyline point, and every WalkStep becomes its own dotted polyline.
            if (i == 0) {
                if (step.getWalk() != null) {
                    List<WalkStep> walk = step.getWalk().getSteps();
                    // The whole walk's instructions are built once and converted from HTML, so the
                    // marker snippet lists all the steps as plain text with line breaks.
                    CharSequence chars = Html.fromHtml(getInfos(walk));
                    for (int j = 0; j < walk.size(); j++) {
                        WalkStep ws = walk.get(j);
                        List<LatLonPoint> walkSteps = ws.getPolyline();
                        List<LatLng> walkpoints = new ArrayList<LatLng>();
                        for (int k = 0; k < walkSteps.size(); k++) {
                            LatLng latLng = new LatLng(walkSteps.get(k)
                                    .getLatitude(), walkSteps.get(k)
                                    .getLongitude());
                            walkpoints.add(latLng);
                            // Fires once per walk, on the first point of the first WalkStep.
                            if (j == 0 && k == 0) {
                                addMarker(llfrom, getString(R.string.walk_tip), chars.toString(), R.drawable.buspath_start);
                                builder.include(llfrom);
                            }
                        }
                        aMap.addPolyline(new PolylineOptions().addAll(walkpoints).width(10).color(getResources().getColor(R.color.blue_line))).setDottedLine(true);
                    }
                }
            } else if (i == mBusPath.getSteps().size() - 1) {
            } else if (step.getWalk() != null) {
                // 步行超过10米时画出步行路段，否则视为同站换乘
                if (step.getWalk().getDistance() > 10) {
                    // Same drawing as the first step, except that the marker goes on the walk's
                    // own first point and uses the walking icon.
                    List<WalkStep> walk = step.getWalk().getSteps();
                    CharSequence chars = Html.fromHtml(getInfos(walk));
                    for (int j = 0; j < walk.size(); j++) {
                        WalkStep ws = walk.get(j);
                        List<LatLonPoint> walkSteps = ws.getPolyline();
                        List<LatLng> walkpoints = new ArrayList<LatLng>();
                        for (int k = 0; k < walkSteps.size(); k++) {
                            LatLng latLng = new LatLng(walkSteps.get(k)
                                    .getLatitude(), walkSteps.get(k)
                                    .getLongitude());
                            walkpoints.add(latLng);
                            //步行起点
                            if (k == 0 && j == 0) {
                                addMarker(latLng, getString(R.string.walk_tip), chars.toString(), R.drawable.buspath_walk);
                                builder.include(latLng);
                            }
                        }
                        aMap.addPolyline(new PolylineOptions().addAll(walkpoints).width(10).color(getResources().getColor(R.color.blue_line))).setDottedLine(true);
                    }
                } else {
                    // A short hop, for example 8 m, draws nothing and marks the next boarding as a
                    // same-station transfer.
                    isSameStation = true;
                }
            } else {
                // A middle step with no walk is also a same-station transfer; the last step
                // matches neither branch, so its isSameStation stays false.
                isSameStation = true;
            }

            // The final walk is drawn here, after the branch chain, unless the path has one step,
            // whose walk the first branch drew. The last step can still carry a bus line or
            // railway, drawn below in the same pass.
            if (i != 0 && i == mBusPath.getSteps().size() - 1 && step.getWalk() != null) {
                List<WalkStep> walk = step.getWalk().getSteps();
                CharSequence chars = Html.fromHtml(getInfos(walk));
                for (int j = 0; j < walk.size(); j++) {
                    WalkStep ws = walk.get(j);
                    List<LatLonPoint> walkSteps = ws.getPolyline();
                    List<LatLng> walkpoints = new ArrayList<LatLng>();
                    for (int k = 0; k < walkSteps.size(); k++) {
                        LatLng latLng = new LatLng(walkSteps.get(k)
                                .getLatitude(), walkSteps.get(k)
                                .getLongitude());
                        // The final walk's marker sits on its first polyline point; the
                        // destination marker is added separately after the loop.
                        if (j == 0 && k == 0) {
                            addMarker(latLng, getString(R.string.walk_tip), chars.toString(), R.drawable.buspath_walk);
                            builder.include(latLng);
                        }
                        walkpoints.add(latLng);
                    }
                    aMap.addPolyline(new PolylineOptions().addAll(walkpoints).width(10).color(getResources().getColor(R.color.blue_line))).setDottedLine(true);
                }
            }

            // When a step offers alternative lines, only the one chosen by getSelectBusLine is
            // drawn, as a wide textured polyline.
            if (step.getBusLines() != null && step.getBusLines().size() > 0) {
                RouteBusLineItem busLineItem = getSelectBusLine(step.getBusLines());
                List<LatLonPoint> splitPoints = busLineItem.getPolyline();
                // The marker text combines the departure station with the formatted line name
                // through the which_station_take string.
                String realTitle = String.format(getString(R.string.which_station_take), busLineItem.getDepartureBusStation().getBusStationName(), SystemUtil.formatBusLineName(mContext, busLineItem.getBusLineName()));
                List<LatLng> buslinePoints = new ArrayList<LatLng>();
                for (int j = 0; j < splitPoints.size(); j++) {
                    LatLng latLng = new LatLng(splitPoints.get(j)
                            .getLatitude(), splitPoints.get(j)
                            .getLongitude());
                    // The boarding point gets the transfer marker, goes into the bounds and also
                    // receives the clickable line-name label.
                    if (j == 0) {
                        if (isSameStation) {
                            addMarker(latLng, "同站换乘", realTitle, R.drawable.buspath_switch);
                        } else {
                            addMarker(latLng, "换乘公交", realTitle, R.drawable.buspath_station);
                        }
                        builder.include(latLng);
                        drawRouteName(busLineItem, latLng);
                    }
                    buslinePoints.add(latLng);
                }
                aMap.addPolyline(new PolylineOptions().addAll(buslinePoints).width(40).setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_alr)));
            }

            // The rail polyline runs from the departure stop through each via stop to the arrival
            // stop. Of these, only the first via stop is added to the bounds.
            if (step.getRailway() != null) {
                List<RailwayStationItem> viastops = step.getRailway().getViastops();
                String realTitle = String.format(getString(R.string.which_station_take), step.getRailway().getDeparturestop().getName(), step.getRailway().getName());
                List<LatLng> railwayPoints = new ArrayList<LatLng>();
                LatLng latLng = new LatLng(step.getRailway().getDeparturestop().getLocation().getLatitude(),
                        step.getRailway().getDeparturestop().getLocation().getLongitude());
                railwayPoints.add(latLng);
                // A same-station change to rail gets the train icon and title; otherwise the
                // marker reuses the bus-transfer title and icon.
                if (isSameStation) {
                    addMarker(latLng, "换乘火车", realTitle, R.drawable.train_turnpoint);
                } else {
                    addMarker(latLng, "换乘公交", realTitle, R.drawable.buspath_station);
                }
                for (int j = 0; j < viastops.size(); j++) {
                    LatLng latLng2 = new LatLng(viastops.get(j).getLocation().getLatitude(),
                            viastops.get(j).getLocation().getLongitude());
                    if (j == 0) {
                        builder.include(latLng2);
                    }
                    railwayPoints.add(latLng2);

                }
                railwayPoints.add(new LatLng(step.getRailway().getArrivalstop().getLocation().getLatitude(), step.getRailway().getArrivalstop().getLocation().getLongitude()));
                aMap.addPolyline(new PolylineOptions().addAll(railwayPoints).width(40)
                        .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_alr)));
            }

        }

        // The empty snippet gives Num 0 in addMarker, so no wrapping happens. Including llto
        // guarantees the bounds hold at least one point before build().
        addMarker(llto, "到达目的地", "", R.drawable.buspath_end);
        builder.include(llto);
        // Fits all collected key points into view with 16 px of padding.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 16));
    }

    private void initEvent() {
        //左键返回
        iv_left.setOnClickListener(v -> finish());
        // Tapping empty map closes any open info window among the addMarker markers.
        aMap.setOnMapClickListener(latLng -> {
            for (int i = 0; i < markerlist.size(); i++) {
                markerlist.get(i).hideInfoWindow();
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Threshold at zoom 14; the guards in drawStation and clearStation keep repeated
                // camera moves from duplicating or re-clearing markers.
                if (cameraPosition.zoom >= 14) {
                    drawStation();
                } else {
                    clearStation();
                }
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers without an attached object show their info window; line-name labels
                // carry a RouteBusLineItem and open that line's details. Every path returns true,
                // marking the click as handled.
                if (marker.getObject() == null) {
                    marker.showInfoWindow();
                    return true;
                } else {
                    if (marker.getObject() instanceof RouteBusLineItem) {
                        RouteBusLineItem route = (RouteBusLineItem) marker.getObject();
                        BusPathMapActivity.this.openBusLineInfo(route);
                        return true;
                    }
                }
                return true;
            }
        });
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title_from = (TextView) findViewById(R.id.tv_title_from);
        tv_title_to = (TextView) findViewById(R.id.tv_title_to);
        tv_route = (TextView) findViewById(R.id.tv_route);
        tv_routedetails = (TextView) findViewById(R.id.tv_routedetails);

        btn_share = (Button) findViewById(R.id.btn_share);
        iv_map_screenshot = (ImageView) findViewById(R.id.iv_map_screenshot);

        btn_share.setOnClickListener(this);

        // 未指定当前APP的分享链接时，隐藏分享按钮
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            btn_share.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the share button is routed here.
        switch (view.getId()) {
            case R.id.btn_share:
                share();
                break;
        }
    }

    // 底部信息栏
    private void loadBottomInfo() {
        // Builds an HTML route summary: bus steps joined by a grey " > ", with alternatives in one
        // step joined by "/" and any bracketed suffix cut off. For example, lines "1路(A-B)" and
        // "2路" in one step give "1路/2路".
        int walkDistance = 0;
        float totalprice = 0;

        List<BusStep> steps = mBusPath.getSteps();
        String info = "";
        for (int i = 0; i < steps.size(); i++) {
            BusStep step = steps.get(i);
            if (step.getBusLines().size() > 0) {//步行不需要显示
                if (i != 0) {
                    info = info + " <font color='#7c7c7c'>></font> ";
                }
                for (int j = 0; j < step.getBusLines().size(); j++) {
                    String busName = step.getBusLines().get(j).getBusLineName();
                    busName = SystemUtil.formatBusLineName(mContext, busName);
                    if (busName.contains("(")) {
                        busName = busName.substring(0, busName.indexOf("("));
                    }

                    info = info + busName;

                    if (j != step.getBusLines().size() - 1) {//一个步骤多个公交显示
                        info = info + "/";
                    }
                }
            }
        }
        Spanned s = Html.fromHtml(info);
        tv_route.setText(s);

        // 交通费用
        totalprice = mBusPath.getCost();

        // 步行总距离
        walkDistance = (int) mBusPath.getWalkDistance();

        // 预测时间
        long time = mBusPath.getDuration();

        String strWalkDist;
        // The branch is chosen on the truncated integer but the float is printed. For example, 850
        // m gives " · 步行850米" and 2400 m gives " · 步行2.4千米".
        if (walkDistance < 1000) {
            strWalkDist = String.format(Locale.getDefault(), " · 步行%.0f米", mBusPath.getWalkDistance());
        } else {
            strWalkDist = String.format(Locale.getDefault(), " · 步行%.1f千米", mBusPath.getWalkDistance() / 1000);
        }

        String strDist;
        // Same split for the riding distance, with m or km units, for example 3500 gives " ·
        // 3.5km".
        if (mBusPath.getBusDistance() < 1000) {
            strDist = String.format(Locale.getDefault(), " · %.0fm", mBusPath.getBusDistance());
        } else {
            strDist = String.format(Locale.getDefault(), " · %.1fkm", mBusPath.getBusDistance() / 1000);
        }

        String busCost = "";
        // Cost appears only when the config enables it and the price is non-zero, for example 2.0
        // gives " · 2.0元".
        if (new CustomConfig().isShowGuidePrice() && totalprice != 0.0) {
            busCost = String.format(Locale.getDefault(), " · %.1f元", totalprice);
        }

        String strTime;
        // Duration is in seconds and leftover seconds are dropped. For example, 7200 gives "2小时",
        // 5400 gives "1小时30分钟", 1500 gives "25分钟" and 59 gives "0分钟".
        if (time >= 3600) {
            if (time % 3600 == 0) {
                strTime = String.format(Locale.getDefault(), "%d小时", time / 3600);
            } else {
                strTime = String.format(Locale.getDefault(), "%d小时%d分钟", time / 3600, (time % 3600) / 60);
            }
        } else {
            strTime = String.format(Locale.getDefault(), "%d分钟", time / 60);
        }

        // Time comes first without a separator; every following piece carries its own " · "
        // prefix.
        tv_routedetails.setText(String.format("%s%s%s%s", strTime, strDist, strWalkDist, busCost));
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the share API together with the map when the screen goes away.
        UMShareAPI.get(mContext).release();
    }

    /**
     * Applies the custom arrow icon and circle colours, passing the given value straight through
     * as the location type.
     */
    private void setupLocationStyle(int locationtype) {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_arrow));
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色
        myLocationStyle.myLocationType(locationtype);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * 绘制路径上的站点
     */
    private void drawStation() {
        // Stations are already on the map, so drawing again would duplicate them.
        if (mListStationMarker.size() > 0) {
            return;
        }

        for (int i = 0; i < mBusPath.getSteps().size(); i++) {
            BusStep step = mBusPath.getSteps().get(i);
            if (step.getBusLines() != null && step.getBusLines().size() != 0) {
                RouteBusLineItem bm = getSelectBusLine(step.getBusLines());
                // For the chosen line of each bus step, every passed station gets a centred dot
                // plus a name label; the negative anchor y of -0.2 places the label just below the
                // point.
                for (int j = 0; j < bm.getPassStationNum(); j++) {
                    BusStationItem p = bm.getPassStations().get(j);
                    LatLng latLng = new LatLng(p.getLatLonPoint()
                            .getLatitude(), p.getLatLonPoint()
                            .getLongitude());

                    Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).zIndex(50)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.busline_station_normal)));
                    mListStationMarker.add(marker);

                    // The label TextView is rendered into a bitmap by fromView, so it lives only
                    // as a marker image.
                    TextView textview = new TextView(getApplicationContext());
                    textview.setText(p.getBusStationName());
                    textview.setTextSize(13);
                    textview.setGravity(Gravity.CENTER);
                    textview.setTextColor(Color.BLACK);
                    Marker marker2 = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, -0.2f).zIndex(50)
                            .icon(BitmapDescriptorFactory.fromView(textview)));
                    mListStationMarker.add(marker2);
                }
            }
        }
    }

    private void clearStation() {
        // Nothing is shown, so there is nothing to remove; otherwise every marker is removed from
        // the map and the list is emptied, letting drawStation run again.
        if (mListStationMarker.size() == 0) {
            return;
        }
        for (Marker m : mListStationMarker) {
            m.remove();
        }
        mListStationMarker.clear();
    }

    /**
     * Adds the line name, without its bracketed suffix, as a label below the boarding point. Its
     * zIndex of 60 draws it above the station markers, and the attached line item is what the
     * marker-click handler checks for.
     */
    private void drawRouteName(RouteBusLineItem lineItem, LatLng llt) {
        // 显示公交路线名称
        String busLineName = SystemUtil.formatBusLineName(mContext, lineItem.getBusLineName());
        if (busLineName.contains("(")) {
            busLineName = busLineName.substring(0, busLineName.indexOf("("));
        }

        View markerView = getLayoutInflater().inflate(R.layout.activity_bus_path_map_route_title, null);
        TextView textview = markerView.findViewById(R.id.tv_title);
        textview.setText(busLineName);

        Marker marker = aMap.addMarker(new MarkerOptions().position(llt).anchor(0.5f, -0.8f).zIndex(60)
                .icon(BitmapDescriptorFactory.fromView(markerView)));
        marker.setObject(lineItem); // 用于点击事件
    }

    /***
     * 获取客户端选择的路线
     */
    private RouteBusLineItem getSelectBusLine(List<RouteBusLineItem> busLineItems) {
        // Scans the candidates in order and returns the first whose id appears in mAryRouteIds,
        // falling back to the first candidate. For example, items with ids 5 and 7 and ids ["7"]
        // give the second item; callers pass only non-empty lists.
        for (int i = 0; i < busLineItems.size(); i++) {
            RouteBusLineItem bm = busLineItems.get(i);

            for (int j = 0; j < mAryRouteIds.length; j++) {
                if (mAryRouteIds[j].equals(bm.getBusLineId())) {
                    return bm;
                }
            }
        }

        return busLineItems.get(0);
    }

    /**
     * Splits the formatted line name into route name and bracketed direction and passes them, with
     * the departure station, to RouteInfoActivity; the route and station id extras are sent as
     * empty strings.
     */
    private void openBusLineInfo(RouteBusLineItem lineItem) {
        // 显示公交路线名称
        String busLineName = SystemUtil.formatBusLineName(mContext, lineItem.getBusLineName());
        String routeName;
        if (busLineName.contains("(")) {
            routeName = busLineName.substring(0, busLineName.indexOf("("));
        } else {
            routeName = busLineName;
        }

        // Direction is the bracketed suffix without its brackets. For example, "(A-B)" gives
        // "A-B"; a name without one gives an empty direction.
        String direction = busLineName.substring(routeName.length());
        if (!direction.isEmpty()) direction = direction.substring(1, direction.length() - 1);
        String stationName = lineItem.getDepartureBusStation().getBusStationName();

        Intent intent = new Intent(mContext, RouteInfoActivity.class);
        intent.putExtra("routeid", "");
        intent.putExtra("stationid", "");
        intent.putExtra("RouteName", routeName);
        intent.putExtra("Direction", direction);
        intent.putExtra("StationName", stationName);
        mContext.startActivity(intent);
    }


    // 分享
    private void share() {
        // Sharing is refused with a toast when no share URL is configured, matching the button
        // being hidden in initView.
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            ToastUtils.showLong("正在开发中！");
            return;
        }

        AppUtils.getAppName();
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // The SDK's map snapshot is shown in the overlay and the share button hidden while
                // the screen is captured, then both are restored, so the shared image shows the
                // map without the button.
                iv_map_screenshot.setImageBitmap(bitmap);
                iv_map_screenshot.setVisibility(View.VISIBLE);
                btn_share.setVisibility(View.INVISIBLE);
                Bitmap mapBitmap = ScreenUtils.screenShot((Activity) mContext, true);
                iv_map_screenshot.setVisibility(View.INVISIBLE);
                btn_share.setVisibility(View.VISIBLE);

                UMImage image = new UMImage(mContext, mapBitmap);
                // Scales the image down to limit its size before sharing.
                image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩，默认为大小压缩，适合普通很大的图

                ShareAction shareAction = new ShareAction((Activity) mContext).setCallback(umShareListener);
                // Offers two share targets when SINA_KEY is empty and a third, SINA, when a key is
                // set.
                if (TextUtils.isEmpty(MyConstants.SINA_KEY)) {
                    shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
                }
                shareAction.withMedia(image);

                ShareBoardConfig config = new ShareBoardConfig();
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
                shareAction.open(config);
            }

            // The overload with a status is left empty; only the single-argument callback drives
            // sharing.
            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
            }
        });
    }

    /**
     * Only cancellation and errors produce a toast; start and success stay silent.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.longToast("分享已取消！");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.longToast("分享失败！" + t.getMessage());
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share API so it can finish share flows that returned
        // here.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }
}
