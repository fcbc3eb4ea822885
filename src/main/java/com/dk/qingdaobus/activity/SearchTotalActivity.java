/*
 * Search screen for routes and stations. A search first matches route names against the local
 * route table and shows them at once, then appends the stations the server returns for the same
 * text. Results are kept in two lists of the same length, and a tap opens the route or station
 * screen depending on the item's type.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.StationBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.dbmodel.RouteBean;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路和站点搜索：线路查本地线路表，站点按名称查服务器
 */
public class SearchTotalActivity extends BaseActivity {
    private Context mContext = this;
    private EditText edt_search;
    private TextView tv_empty;
    /**
     * mResults holds the beans and mNames their display texts at the same index. mNames backs the
     * adapter, so both lists must change together.
     */
    private List<Object> mResults = new ArrayList<>();
    private List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_total);
        edt_search = findViewById(R.id.edt_search);
        tv_empty = findViewById(R.id.tv_empty);
        ListView lv_result = findViewById(R.id.lv_result);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        lv_result.setAdapter(mAdapter);
        lv_result.setOnItemClickListener((parent, view, position, id) -> {
            Object item = mResults.get(position);
            // Route entries are RouteBean, and everything else in the list is a StationBean.
            if (item instanceof RouteBean) {
                RouteBean route = (RouteBean) item;
                RouteInfoActivity.start(mContext, route.getRouteID(), null, route.getIsHaveSubRouteCombine());
            } else {
                StationBean station = (StationBean) item;
                StationInfoActivity.start(mContext, new StationInfo(station.getStationID(), station.getStationName(),
                        station.getStationID(), null, station.getStationMemo()));
            }
        });
        findViewById(R.id.iv_left).setOnClickListener(v -> finish());
        findViewById(R.id.tv_search).setOnClickListener(v -> search(edt_search.getText().toString().trim()));
        // The keyboard action goes through the search button's click, so both start the same
        // search.
        edt_search.setOnEditorActionListener((v, actionId, event) -> findViewById(R.id.tv_search).performClick());
    }

    private void search(String text) {
        // Empty or whitespace-only text is ignored, and the previous results stay on screen.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Both lists are cleared together, keeping their indices aligned.
        mResults.clear();
        mNames.clear();
        try {
            // Every route row is loaded and filtered in memory by substring, for example "1"
            // matches "11" and "21".
            List<RouteBean> routes = DbUtil.getInstance().getDbManager().findAll(RouteBean.class);
            for (int i = 0; routes != null && i < routes.size(); i++) {
                if (routes.get(i).getRouteName().contains(text)) {
                    mResults.add(routes.get(i));
                    mNames.add(routes.get(i).getRouteName());
                }
            }
        } catch (Exception e) {
            // A database failure only loses the route matches. The station request below still
            // runs.
            e.printStackTrace();
        }
        // Route matches show before the network reply arrives.
        mAdapter.notifyDataSetChanged();
        RequestUtil.getInstance().getStationByName(text, stations -> {
            // 只显示最后一次搜索的结果
            if (!text.equals(edt_search.getText().toString().trim())) {
                return;
            }
            for (int i = 0; stations != null && i < stations.size(); i++) {
                StationBean station = stations.get(i);
                mResults.add(station);
                // A memo is shown in brackets after the name, for example a name and memo of "A"
                // and "B" give "A(B)".
                mNames.add(TextUtils.isEmpty(station.getStationMemo()) ? station.getStationName()
                        : station.getStationName() + "(" + station.getStationMemo() + ")");
            }
            mAdapter.notifyDataSetChanged();
            // The empty view is updated only here, after both parts are in.
            tv_empty.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
