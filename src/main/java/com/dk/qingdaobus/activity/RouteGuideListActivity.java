/*
 * Lists the bus transfer schemes between two points passed in by start. onCreate runs an
 * asynchronous bus route search. onBusRouteSearched stores the result, fills the list with one
 * placeholder count per scheme, then asks the server how many stops away the next bus is for the
 * first bus leg of each scheme. Tapping a scheme opens the detail screen with the full result and
 * that scheme's position.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.RouteSchemeListAdapter;
import com.dk.qingdaobus.config.CustomConfig;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交换乘方案列表
 */
public class RouteGuideListActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {
    /**
     * The titles and coordinates come from the extras written by start and are passed on to the
     * detail screen.
     */
    private String str_from;
    private String str_to;
    private LatLng llfrom;
    private LatLng llto;
    private BusRouteResult mBusRouteResult = null;
    /**
     * One entry per scheme, shared with the adapter. "-1" marks a count not known yet, and a
     * realtime reply overwrites its own entry.
     */
    private List<String> nextNums = new ArrayList<>();
    private RouteSchemeListAdapter adapter = null;

    public static void start(Context context, String fromTitle, LatLng from, String toTitle, LatLng to) {
        Intent intent = new Intent(context, RouteGuideListActivity.class);
        intent.putExtra("strfrom", fromTitle);
        intent.putExtra("strto", toTitle);
        intent.putExtra("llfrom", from);
        intent.putExtra("llto", to);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_guide_list);
        str_from = getIntent().getStringExtra("strfrom");
        str_to = getIntent().getStringExtra("strto");
        llfrom = getIntent().getParcelableExtra("llfrom");
        llto = getIntent().getParcelableExtra("llto");
        ((TextView) findViewById(R.id.tv_title_from)).setText(String.format(getString(R.string.from), str_from));
        ((TextView) findViewById(R.id.tv_title_to)).setText(String.format(getString(R.string.to), str_to));
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        ListView lv_scheme = findViewById(R.id.lv_scheme);
        // The detail screen receives the whole result plus the tapped index.
        lv_scheme.setOnItemClickListener((parent, view, position, id) ->
                RouteGuideDetailActivity.start(this, llfrom, llto, str_from, str_to, mBusRouteResult, position));

        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // The map LatLng values are converted into the search SDK's LatLonPoint type.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(llfrom.latitude, llfrom.longitude),
                new LatLonPoint(llto.latitude, llto.longitude));
        // Searches with the default bus mode, restricted to the configured city.
        routeSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, RouteSearch.BusDefault, MyConstants.CITY_NAME, 0));
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        // Any code other than 1000, or a result with no paths, counts as no scheme found, and the
        // list stays empty.
        if (errorCode != 1000 || result.getPaths().isEmpty()) {
            ToastUtil.shortToast("未找到合适的换乘方案");
            return;
        }
        mBusRouteResult = result;
        // Fills one placeholder per path before the adapter is built, so every position has an
        // entry.
        for (int i = 0; i < result.getPaths().size(); i++) {
            nextNums.add("-1");
        }
        adapter = new RouteSchemeListAdapter(this, result.getPaths(), nextNums);
        ((ListView) findViewById(R.id.lv_scheme)).setAdapter(adapter);
        // The counts are fetched only after the list is showing, so schemes appear before their
        // counts.
        getRealTimeInfos();
    }

    /**
     * 每个方案第一段公交的下一班车还有几站，与详情页的查询相同
     */
    private void getRealTimeInfos() {
        // The realtime lookup is switched off by config, in which case the placeholders stay.
        if (!new CustomConfig().isShowGuideRealtime()) {
            return;
        }
        for (int i = 0; i < mBusRouteResult.getPaths().size(); i++) {
            List<BusStep> steps = mBusRouteResult.getPaths().get(i).getSteps();
            // Only the first step's first bus line is looked up. A first step with no bus line is
            // skipped, and its placeholder stays.
            if (steps.get(0).getBusLines().isEmpty()) {
                continue;
            }
            // The loop index is copied to a final so the callback updates its own scheme's entry,
            // whatever order the replies arrive in.
            final int index = i;
            RouteBusLineItem line = steps.get(0).getBusLines().get(0);
            RequestUtil.getInstance().getRealTimeInfoByIdAndStationName(line.getBusLineId(), line.getDepartureBusStation().getBusStationName(),
                    line.getArrivalBusStation().getBusStationName(), String.valueOf(line.getPassStationNum() + 1), infos -> {
                        if (infos == null || infos.isEmpty() || infos.get(0).getRealtimeInfoList().isEmpty()) {
                            return;
                        }
                        // The first realtime entry's spaceNum replaces the placeholder, and the
                        // list is redrawn.
                        nextNums.set(index, String.valueOf(infos.get(0).getRealtimeInfoList().get(0).getSpaceNum()));
                        adapter.notifyDataSetChanged();
                    });
        }
    }
}
