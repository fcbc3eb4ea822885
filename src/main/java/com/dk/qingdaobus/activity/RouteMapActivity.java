/*
 * Shows one bus route segment on an AMap map. It reads the segment, route and selected station
 * from the start Intent and fills the header views. It then draws the line either through an AMap
 * bus-line search (draw type "1" with an amapid) or from segment lines fetched by RequestUtil, and
 * adds station markers. Running buses are fetched as markers and refreshed every ten seconds: a
 * background thread posts message 121 to mHandler, which reloads them on the main thread. The
 * switch button, bus toggle and zoom-driven station labels share mSegmentInfo, buslist,
 * listStationName and showMore, and sharing combines a map screenshot with a screen capture.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.LatLonPoint;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.BusRealTimeInfo;
import com.dk.qingdaobus.bean.RouteStaDataBean;
import com.dk.qingdaobus.bean.SegStaLine;
import com.dk.qingdaobus.bean.SegStaLineDet;
import com.dk.qingdaobus.bean.SegmentBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationSection;
import com.dk.qingdaobus.config.CustomConfig;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.SystemUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for bus-line search results, marker clicks, map clicks and view clicks;
 * onCreate, setMap, initView and drawBusLine register it.
 */
public class RouteMapActivity extends BaseActivity implements BusLineSearch.OnBusLineSearchListener,
        AMap.OnMarkerClickListener, AMap.OnMapClickListener, View.OnClickListener {
    private AMap aMap;
    private Context mContext;
    private MapView mapView;
    private ImageView iv_left;
    /**
     * These views are looked up in initView, which must run before initEvent attaches listeners to
     * them and initData writes to them.
     */
    private TextView tv_title, tv_switch, tv_station, tv_starttime, tv_endtime, tv_price = null;
    private ImageView iv_more_info;
    /**
     * The station to centre on; drawStation matches by id first and uses the name only as a
     * fallback.
     */
    private String mStationName, mStationId;
    private Button btn_share;
    /**
     * Holds every segment of the route; the switch button picks a different one from its segment
     * list.
     */
    private RouteStaDataBean routeStaInfo = null;
    /**
     * The segment currently drawn; the switch button replaces it and all drawing and bus loading
     * read it.
     */
    private SegmentBean mSegmentInfo = null;
    /**
     * Filled from the last getRouteLines answer; it is cleared and refilled on every answer.
     */
    private List<SegStaLine> segstalines = new ArrayList<>();
    /**
     * Markers of the running buses; each reload removes them from the map before clearing the
     * list, so old buses never stay behind.
     */
    private List<Marker> buslist = new ArrayList<>();
    /**
     * Whether buses are shown; the bus callback, the refresh handler and the toggle button all
     * check it.
     */
    private boolean showMore = true;
    private Marker currentMarker = null;
    private ImageView iv_map_screenshot;
    /**
     * Station name label markers; the list is non-empty exactly while addStationText has placed
     * labels that removeStationText has not yet removed.
     */
    private List<Marker> listStationName = new ArrayList<>();

    /**
     * The extra keys here must match those read in initData, which reads the two beans back with
     * getParcelableExtra.
     */
    public static void start(Context context, SegmentBean segmentInfo, RouteStaDataBean routeStaInfo, String stationid, String stationName) {
        Intent starter = new Intent(context, RouteMapActivity.class);
        starter.putExtra("seg", segmentInfo);
        starter.putExtra("routeinfo", routeStaInfo);
        starter.putExtra("stationId", stationid);
        starter.putExtra("stationName", stationName);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);
        mContext = this;

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its onCreate call before getMap is used below, and it needs the saved
        // state to restore the map.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // aMap is null on every new instance, so setMap configures the map once per creation.
        if (aMap == null) {
            aMap = mapView.getMap();
            setMap();
        }
        // initView must come first because initEvent and initData use the views; initData also
        // starts drawing, which needs the aMap obtained above.
        initView();
        initEvent();
        initData();
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnMapClickListener(this);// 监听地图空白处点击事件
    }

    /**
     * Returns false so the map still runs its own marker click handling, such as showing the info
     * window built in setMap.
     */
    public boolean onMarkerClick(Marker marker) {
        this.currentMarker = marker;
        return false;
    }

    private void setMap() {
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        //设置info窗点击事件
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }
        });
        // Each info window is a plain TextView holding the marker title. Because getInfoWindow
        // always returns a view, the null from getInfoContents has no effect.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                TextView tv_content = new TextView(mContext);
                tv_content.setText(marker.getTitle());
                tv_content.setPadding(10, 10, 10, 20);
                return tv_content;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Station labels appear only at zoom 14 or closer. For example, after drawStation
                // zooms to 16 on the selected station, labels are added once the camera settles,
                // and zooming out to 13 removes them. Both helpers ignore repeated calls.
                if (cameraPosition.zoom >= 14) {
                    addStationText();
                } else {
                    removeStationText();
                }
            }
        });
    }

    /**
     * If the route info extra is missing it returns before drawing or starting the refresh thread.
     * Exceptions from the three drawing steps are caught, so the refresh thread still starts.
     */
    private void initData() {
        mSegmentInfo = getIntent().getParcelableExtra("seg");
        routeStaInfo = getIntent().getParcelableExtra("routeinfo");
        mStationId = getIntent().getStringExtra("stationId");
        mStationName = getIntent().getStringExtra("stationName");
        if (routeStaInfo == null) {
            return;
        }
        // With fewer than two segments there is no other segment to switch to.
        if (routeStaInfo.getSegmentList().size() < 2) {
            tv_switch.setVisibility(View.GONE);
        }
        tv_title.setText(routeStaInfo.getRouteName());
        if (routeStaInfo != null) {
            try {
                loadMainInfo();
                drawBusLine();
                loadRunBus(mSegmentInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The thread only posts messages. The bus request itself runs from mHandler on the main
        // thread, where the map markers can be changed.
        RefreshBusThread refreshBusThread = new RefreshBusThread();
        Thread thrd = new Thread(refreshBusThread);
        thrd.start();
    }

    /**
     * The price appears only when CustomConfig enables it. Times are parsed from "yyyy-MM-dd
     * HH:mm:ss" and shown as HH:mm, so a value whose time part is 05:30:00 shows as 05:30. Any
     * failure is caught and skips the remaining fields, while fields already set keep their new
     * text.
     */
    private void loadMainInfo() {
        try {
            if (new CustomConfig().isShowRoutePrice()) {
                tv_price.setVisibility(View.VISIBLE);
                tv_price.setText(String.format("票价:%s", SystemUtil.getPriceText(mSegmentInfo.getRoutePrice())));
            } else {
                tv_price.setVisibility(View.INVISIBLE);
            }
            // Shows the first and last station names; an empty station list throws here and the
            // start and end times are then left unset.
            tv_station.setText(String.format("%s → %s", mSegmentInfo.getStationList().get(0).getStationName(), mSegmentInfo.getStationList().get(mSegmentInfo.getStationList().size() - 1).getStationName()));

            DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date dtFirstTime = dateTimeFormat.parse(mSegmentInfo.getFirstTime());
            Date dtLatestTime = dateTimeFormat.parse(mSegmentInfo.getLastTime());
            tv_starttime.setText(timeFormat.format(dtFirstTime));
            tv_endtime.setText(timeFormat.format(dtLatestTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        iv_left.setOnClickListener((v) -> finish());

        // Picks the first segment whose id differs from the current one, so with two segments each
        // tap alternates between them. aMap.clear removes every marker and polyline, so buslist is
        // emptied to match before the new segment is drawn.
        tv_switch.setOnClickListener((v) -> {
            for (SegmentBean segmentInfo : routeStaInfo.getSegmentList()) {
                if (!segmentInfo.getSegmentID().equals(mSegmentInfo.getSegmentID())) {
                    mSegmentInfo = segmentInfo;
                    buslist.clear();
                    aMap.clear();
                    loadMainInfo();
                    drawBusLine();
                    loadRunBus(mSegmentInfo);
                    break;
                }
            }
        });

        // Turning buses off removes their markers at once. Turning them on loads buses immediately
        // instead of waiting up to ten seconds for the next refresh tick.
        iv_more_info.setOnClickListener((v) -> {
            if (showMore) {
                for (Marker busmarker : buslist) {
                    busmarker.remove();
                }
                buslist.clear();
                showMore = false;
                ToastUtil.shortToast("关闭车辆显示");
            } else {
                showMore = true;
                loadRunBus(mSegmentInfo);
                ToastUtil.shortToast("显示车辆信息");
            }
        });
    }

    private void initView() {
        iv_left = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        tv_switch = findViewById(R.id.tv_switch);
        iv_more_info = findViewById(R.id.iv_more_info);
        tv_station = findViewById(R.id.tv_station);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);
        tv_price = findViewById(R.id.tv_price);
        btn_share = (Button) findViewById(R.id.btn_share);
        iv_map_screenshot = (ImageView) findViewById(R.id.iv_map_screenshot);
        btn_share.setOnClickListener(this);// 分享
        // share also checks this URL, so the button stays hidden and share does nothing useful
        // when the URL is missing.
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            // 未设置分享链接，不显示分享按钮
            btn_share.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_share has this activity as its click listener.
        switch (v.getId()) {
            case R.id.btn_share: // 分享
                share();
                break;
        }
    }

    /**
     * Draw type "1" with an amapid starts an asynchronous AMap search, whose answer arrives in
     * onBusLineSearched. Every other case draws from the segment line data.
     */
    private void drawBusLine() {
        if (mSegmentInfo.getDrawType().equals("1")) {
            if (!TextUtils.isEmpty(mSegmentInfo.getAmapid())) {
                // Searches by line id within MyConstants.CITY_NAME.
                busLineQuery = new BusLineQuery(mSegmentInfo.getAmapid(),
                        BusLineQuery.SearchType.BY_LINE_ID, MyConstants.CITY_NAME);// 查询条件
                busLineSearch = new BusLineSearch(this, busLineQuery);// 初始化busLineSearch
                busLineSearch.setOnBusLineSearchListener(this);// 设置数据返回的监听器
                busLineSearch.searchBusLineAsyn();// 开始搜索线路
            } else {
                // 画类型1的线路需要amapid参数，如果没有amapid则按线段数据绘制线路
                drawBusLineBySegmentData(mSegmentInfo);
            }
        } else {
            drawBusLineBySegmentData(mSegmentInfo);
        }
    }

    private void drawBusLineBySegmentData(SegmentBean segmentBean) {
        // Fetches the lines for all segments of the route, then draws only those whose segment id
        // matches segmentBean. When a segment has StaLl points, drawtype2 follows the detailed
        // path; otherwise drawtype3 draws straight station-to-station lines. Stations are drawn
        // after the line, and a null answer draws nothing.
        RequestUtil.getInstance().getRouteLines(routeStaInfo.getRouteID(), segstalines -> {
            this.segstalines.clear();
            if (segstalines != null) {
                this.segstalines.addAll(segstalines);
                for (SegStaLine segStaLine : this.segstalines) {
                    if (segStaLine.getSegmentID().equals(segmentBean.getSegmentID())) {
                        if (segStaLine.getStaLl() != null && segStaLine.getStaLl().size() > 0) {
                            drawtype2(segStaLine.getStaLl());
                        } else {
                            drawtype3();
                        }
                        drawStation();
                    }
                }
            }
        });
    }

    private void loadRunBus(SegmentBean segmentBean) {
        // Bus markers use zIndex 60, above stations (50) and labels (40). The anchor (0.5, 1.0)
        // puts the bottom centre of the icon on the bus position.
        RequestUtil.getInstance().getRunningBus(routeStaInfo.getRouteID(), segmentBean.getSegmentID(), (info) -> {
            // Old bus markers are removed before the result is checked, so a null or empty result
            // leaves no buses on the map rather than stale ones, nor does an answer that comes
            // once bus display is off.
            for (Marker busmarker : buslist) {
                busmarker.remove();
            }
            buslist.clear();
            if (info == null || !showMore) {
                return;
            }
            List<BusRealTimeInfo> buses = info.getBusPosList();
            if (buses == null || buses.size() <= 0) {
                return;
            }

            for (BusRealTimeInfo busrealinfo : buses) {
                LatLng latlng = new LatLng(busrealinfo.getBusPostion().getLatitude(), busrealinfo.getBusPostion().getLongitude());
                Marker busmarker = aMap.addMarker(new MarkerOptions().zIndex(60).anchor(0.5f, 1.0f)
                        .position(latlng).title(busrealinfo.getBusName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bus_1p)));
                buslist.add(busmarker);
            }
        });
    }

    /**
     * Sleeps 10000 ms between messages, so buses refresh about every ten seconds. Any exception,
     * such as an interrupt, is printed and the loop continues until isDestroyed is true.
     */
    public class RefreshBusThread implements Runnable {//运行车辆刷新线程

        @Override
        public void run() {
            while (!isDestroyed()) {
                try {
                    Thread.sleep(10000);
                    Message message = new Message();
                    // The handler in mHandler checks this same code, so both values must match.
                    message.what = 121;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so this callback runs there.
     * Returning false passes the message on to the Handler's own handleMessage.
     */
    Handler mHandler = new Handler(msg -> {
        if (msg.what == 121) {
            if (showMore) {
                loadRunBus(mSegmentInfo);
            }
        }
        return false;
    });

    @Override
    public void onMapClick(LatLng latLng) {
        if (currentMarker != null && currentMarker.isInfoWindowShown()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive the activity's lifecycle calls; resume, pause, saved state and
        // destroy are each forwarded below.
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
        // Also releases the share SDK held through UMShareAPI.
        mapView.onDestroy();

        /** 分享销毁 */
        UMShareAPI.get(this).release();
    }

    private BusLineQuery busLineQuery;
    private BusLineSearch busLineSearch;

    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
        // 1000 is the success code of AMap search services. On any other code neither the stations
        // nor the line are drawn. Only the first returned bus line is used, if there is one.
        if (rCode == 1000) {
            // Station markers are added before the polyline of the returned line.
            drawStation();
            if (busLineResult.getBusLines().size() > 0) drawtype1(busLineResult.getBusLines().get(0));
        }
    }

    /**
     * 绘制出站点
     */
    private void drawStation() {
        float fontSize = SizeUtils.sp2px(14f); // 以sp为单位设置，根据手机的分辨率从sp转为px(像素)

        listStationName.clear();
        List<StationInfo> listStation = mSegmentInfo.getStationList();
        // Finds the station to centre on. A station whose id matches wins and stops the loop;
        // before that, each name match overwrites the position, so the last name match seen is
        // kept. For example, a name match at 1 and an id match at 2 gives 2, and name matches only
        // at 1 and 3 give 3. With no match it stays -1 and the camera is not moved.
        int nSelectPos = -1;
        for (int i = 0; i < listStation.size(); i++) {
            StationInfo stationInfo = listStation.get(i);
            if (stationInfo.getStationID().equals(mStationId)) {
                nSelectPos = i;
                break;
            }
            if (stationInfo.getStationName().equals(mStationName)) {
                nSelectPos = i;
            }
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < listStation.size(); i++) {
            StationInfo startpoint = listStation.get(i);
            LatLng startlatLng = new LatLng(startpoint.getStationPostion().getLatitude(), startpoint.getStationPostion().getLongitude());
            builder.include(startlatLng);
            // Every station gets a centred normal icon. The selected station, the first station
            // and the last station also get a bottom-anchored marker on top. Selection takes
            // precedence, so a selected first station shows the location icon instead of the start
            // icon.
            aMap.addMarker(new MarkerOptions().zIndex(50).anchor(0.5f, 0.5f).position(startlatLng).title(startpoint.getStationName()).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.busline_station_normal)));
            if (i == nSelectPos) {
                //查找对应站点，设置为中心点
                aMap.addMarker(new MarkerOptions().zIndex(50).anchor(0.5f, 1f).position(startlatLng).title(startpoint.getStationName()).
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.loading_location)));
                // Zoom 16 is at least 14, so when the camera settles onCameraChangeFinish adds the
                // station labels.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startlatLng, 16));
            } else if (i == 0) {
                //设置起点位置
                aMap.addMarker(new MarkerOptions().zIndex(50).anchor(0.5f, 1f).position(startlatLng).title(startpoint.getStationName()).
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.buspath_start)));
            } else if (i == listStation.size() - 1) {
                //设置终点位置
                aMap.addMarker(new MarkerOptions().zIndex(50).anchor(0.5f, 1f).position(startlatLng).title(startpoint.getStationName()).
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.buspath_end)));
            }
        }
    }

    /**
     * 绘制线路,类型1
     */
    private void drawtype1(BusLineItem busLineItem) {
        // Converts the search result's LatLonPoints to LatLng and draws them as one polyline of
        // width 20 in a single fixed colour.
        List<LatLonPoint> pointList = busLineItem.getDirectionsCoordinates(); //获取路线坐标点
        List<LatLng> polyline = new ArrayList<LatLng>(); //声明LatLng类型集合，用来接收polyline数据
        LatLonPoint point = null;  //声明LatLonPoint对象
        LatLng p = null;
        for (int i = 0; i < pointList.size(); i++) {
            point = pointList.get(i);  //获取点坐标
            //构造一个polyline的点坐标
            p = new LatLng(point.getLatitude(), point.getLongitude());
            //添加到polyline集合
            polyline.add(p);
        }
        //添加绘制线路
        aMap.addPolyline(new PolylineOptions().addAll(polyline).width(20).color(Color.parseColor("#2a8ccd")));
    }

    /**
     * 绘制线路,类型2
     */
    private void drawtype2(List<SegStaLineDet> segstalines) {
        // Draws one polyline for each pair of neighbouring stations i and i+1. Each runs from
        // station i, through the detailed points found by findStation for station i, to station
        // i+1. The loop stops at size-1 so that i+1 stays in range; with fewer than two stations
        // nothing is drawn.
        List<StationInfo> listStationInfo = mSegmentInfo.getStationList();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < listStationInfo.size() - 1; i++) {
            StationInfo stationInfo = listStationInfo.get(i);
            //绘制线路
            List<LatLng> polyline = new ArrayList<LatLng>(); //声明LatLng类型集合，用来接收polyline数据
            SegStaLineDet segstaline = findStation(stationInfo.getStationID(), segstalines);
            LatLng staLatLng = new LatLng(stationInfo.getStationPostion().getLatitude(), stationInfo.getStationPostion().getLongitude());
            polyline.add(staLatLng);
            builder.include(staLatLng);
            if (segstaline != null) {
                // Points are separated by ';' and each is "longitude,latitude", with index 0 the
                // longitude. For example, "120.38,36.07;120.39,36.08" adds (36.07, 120.38) and
                // then (36.08, 120.39). A malformed point is caught and skipped on its own.
                String[] wayslines = segstaline.getLineStr().split(";");
                for (String str : wayslines) {
                    String[] mapLoc = str.split(",");
                    try {
                        double latitude = Double.parseDouble(mapLoc[1]);
                        double longitude = Double.parseDouble(mapLoc[0]);
                        LatLng loc = new LatLng(latitude, longitude);
                        polyline.add(loc);
                        builder.include(loc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            //添加下一站站点
            staLatLng = new LatLng(listStationInfo.get(i + 1).getStationPostion().getLatitude(), listStationInfo.get(i + 1).getStationPostion().getLongitude());
            polyline.add(staLatLng);
            builder.include(staLatLng);
            // Holds one colour for each StationSection of station i, mapped through getColor and
            // passed to the polyline as its colour values.
            List<Integer> colorValues = new ArrayList<>();
            for (StationSection stationSec : stationInfo.getStationSectionList()) {
                colorValues.add(getColor(stationSec.getDegreeOfCongestion()));
            }
            aMap.addPolyline(new PolylineOptions().addAll(polyline).width(20).colorValues(colorValues));
        }
    }

    /**
     * 绘制线路,类型3
     */
    private void drawtype3() {
        // Works like drawtype2 but without detailed points: each polyline is just the two
        // neighbouring stations, coloured from station i's sections.
        List<StationInfo> listStationInfo = mSegmentInfo.getStationList();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < listStationInfo.size() - 1; i++) {
            StationInfo stationInfo = listStationInfo.get(i);
            //绘制线路
            List<LatLng> polyline = new ArrayList<LatLng>(); //声明LatLng类型集合，用来接收polyline数据
            LatLng staLatLng = new LatLng(stationInfo.getStationPostion().getLatitude(), stationInfo.getStationPostion().getLongitude());
            polyline.add(staLatLng);
            builder.include(staLatLng);
            staLatLng = new LatLng(listStationInfo.get(i + 1).getStationPostion().getLatitude(), listStationInfo.get(i + 1).getStationPostion().getLongitude());
            polyline.add(staLatLng);
            builder.include(staLatLng);

            List<Integer> colorValues = new ArrayList<>();
            for (StationSection stationSec : stationInfo.getStationSectionList()) {
                colorValues.add(getColor(stationSec.getDegreeOfCongestion()));
            }
            //添加绘制线路
            aMap.addPolyline(new PolylineOptions().addAll(polyline).width(20).colorValues(colorValues));
        }
    }

    /**
     * Maps "1" to red, "2" to orange and "3" to yellow. "4" and any other value give green,
     * because green is the starting value and the default case keeps it.
     */
    private int getColor(String colortype) {
        int colorid = R.color.traffic_green;
        switch (colortype) {
            case "1":
                colorid = R.color.traffic_red;
                break;
            case "2":
                colorid = R.color.traffic_orange;
                break;
            case "3":
                colorid = R.color.traffic_yellow;
                break;
            case "4":
                colorid = R.color.traffic_green;
                break;
            default:
                break;
        }
        // Turns the colour resource id into the ARGB int that the polyline colours need.
        return getResources().getColor(colorid);
    }

    /**
     * 查找对应车站信息
     */
    private SegStaLineDet findStation(String staid, List<SegStaLineDet> segstalines) {
        // Returns the first entry with the given station id, or null. On null, drawtype2 draws
        // that piece as a straight line between the two stations.
        for (SegStaLineDet segstaline : segstalines) {
            if (segstaline.getStationID().equals(staid)) {
                return segstaline;
            }
        }
        return null;
    }

    /**
     * 分享线路
     */
    private void share() {
        // The same check that hides the button in initView, repeated here so share never runs
        // without a share URL.
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            ToastUtils.showLong("正在开发中！");
            return;
        }

        String appname = AppUtils.getAppName();
        // Captures the map through its own screenshot callback and lays the image over the map in
        // iv_map_screenshot, so the screen capture that follows includes the map. The share button
        // is hidden during the capture so it stays out of the image, and both views are restored
        // right after.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                iv_map_screenshot.setImageBitmap(bitmap);
                iv_map_screenshot.setVisibility(View.VISIBLE);
                btn_share.setVisibility(View.INVISIBLE);
                //截取当前屏幕
                Bitmap screenBitmap = ScreenUtils.screenShot((Activity) mContext, true);
                iv_map_screenshot.setVisibility(View.INVISIBLE);
                btn_share.setVisibility(View.VISIBLE);
                UMImage image = new UMImage(mContext, screenBitmap);
                image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
                ShareAction shareAction = new ShareAction((Activity) mContext).setCallback(umShareListener);
                // Sina appears as a target only when SINA_KEY is set; WeChat and WeChat Moments
                // are always offered.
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

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {

            }
        });
    }

    /**
     * Only failures and cancellations give feedback, as a toast; start and result do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.longToast("分享失败！" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.longToast("分享已取消！");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the activity result to UMShareAPI so the share SDK can finish its callbacks after
        // returning from the target app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void addStationText() {
        // The guard stops duplicate labels when the camera settles again and again at zoom 14 or
        // closer.
        if (listStationName.size() > 0) return;

        List<StationInfo> listStation = mSegmentInfo.getStationList();
        for (int i = 0; i < listStation.size(); i++) {
            StationInfo stationInfo = listStation.get(i);
            LatLng latLng = new LatLng(stationInfo.getStationPostion().getLatitude(), stationInfo.getStationPostion().getLongitude());
            TextView textView = new TextView(this);
            textView.setText(stationInfo.getStationName());
            textView.setPadding(10, 5, 10, 5);
            textView.setTextSize(13);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.WHITE);
            // Each label is a TextView turned into an icon. The negative anchor y of -0.2 draws it
            // just below the station point, and zIndex 40 keeps it under the station and bus
            // markers.
            Marker addMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, -0.2f).zIndex(40)
                    .icon(BitmapDescriptorFactory.fromView(textView)));
            listStationName.add(addMarker);
        }
    }

    private void removeStationText() {
        // Removes the labels from the map and clears the list, so addStationText can place them
        // again at the next close zoom.
        if (listStationName.size() == 0) return;
        for (Marker marker : listStationName) {
            marker.remove();
        }
        listStationName.clear();
    }
}
