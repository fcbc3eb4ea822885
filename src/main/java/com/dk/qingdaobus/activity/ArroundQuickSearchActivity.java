/*
 * Nearby quick-search screen. On creation it fires three independent requests that fill a banner
 * row, a grid of place categories and a grid of business districts. Tapping a category searches
 * around the device's current location, tapping a district searches around that district, and the
 * search button runs a keyword search. All three searches end in showPois, which rebuilds the
 * single result list.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.BannerInfo;
import com.dk.qingdaobus.bean.BusinessDistrictInfo;
import com.dk.qingdaobus.bean.POIClassifyInfo;
import com.dk.qingdaobus.bean.POIInfo;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边快搜：轮播、地点分类、商圈，按分类或关键字查找附近的地点
 */
public class ArroundQuickSearchActivity extends BaseActivity {
    /** 周边范围（米） */
    private static final String RADIUS = "3000";

    /**
     * Holds the activity itself for use inside request callbacks and click lambdas.
     */
    private Context mContext = this;
    private LinearLayout ll_banner;
    private GridView gv_classify, gv_district;
    private EditText edt_search;
    /**
     * One adapter is shared by the keyword search and both nearby searches, so each new result set
     * replaces the previous one.
     */
    private ArrayAdapter<String> poiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arround_quick_search);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.nearby_quick_search);
        findViewById(R.id.iv_left).setOnClickListener(v -> onBackPressed());
        ll_banner = (LinearLayout) findViewById(R.id.ll_banner);
        gv_classify = (GridView) findViewById(R.id.gv_classify);
        gv_district = (GridView) findViewById(R.id.gv_district);
        edt_search = (EditText) findViewById(R.id.edt_search);
        poiAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_poi)).setAdapter(poiAdapter);
        // The keyword results are already PoiItem objects and go straight to showPois. The text is
        // trimmed first.
        findViewById(R.id.tv_search).setOnClickListener(v ->
                RequestUtil.getInstance().getPOIInfo(edt_search.getText().toString().trim(), this::showPois));
        getData();
    }

    private void getData() {
        // A null list is taken as a failed request and leaves the row empty. Each banner gets an
        // ImageView exactly one screen wide, so the row holds one banner per screen width.
        RequestUtil.getInstance().getArroundBannerInfo(list -> {
            if (list == null) {
                return;
            }
            for (BannerInfo banner : list) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ll_banner.addView(iv, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
                // The image loads asynchronously into the view after it is added. A tap opens the
                // banner's link in the web view screen.
                x.image().bind(iv, banner.getBannerurl());
                iv.setOnClickListener(v -> WebviewActivity.start(mContext, banner.getTitle(), banner.getLinkurl()));
            }
        });
        RequestUtil.getInstance().getQuickClassifyInfo(list -> {
            if (list == null) {
                return;
            }
            List<String> names = new ArrayList<>();
            for (POIClassifyInfo info : list) {
                names.add(info.getClassifyName());
            }
            // The names are added in list order, so a grid position indexes straight back into
            // list for the category ID.
            gv_classify.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
            // 分类：当前位置附近该类的地点
            gv_classify.setOnItemClickListener((parent, view, position, id) -> searchNearby(LocationUtil.getInstance().getLatitude(),
                    LocationUtil.getInstance().getLongitude(), list.get(position).getClassifyID()));
        });
        RequestUtil.getInstance().getBussinessArea(list -> {
            if (list == null) {
                return;
            }
            List<String> names = new ArrayList<>();
            for (BusinessDistrictInfo info : list) {
                names.add(info.getName());
            }
            // Same position-to-list mapping as the category grid, here used for the district's
            // coordinates.
            gv_district.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
            // 商圈：商圈附近的地点
            gv_district.setOnItemClickListener((parent, view, position, id) ->
                    searchNearby(list.get(position).getLatitude(), list.get(position).getLongitude(), ""));
        });
    }

    /**
     * Searches within RADIUS (3000 m) of the given point. An empty classify string means no
     * category, which is how district taps search.
     */
    private void searchNearby(double latitude, double longitude, String classify) {
        RequestUtil.getInstance().getPoiInfo(String.valueOf(latitude), String.valueOf(longitude), "", "", RADIUS, "", classify,
                list -> showPois(list == null ? null : POIInfo.ConvertToPOIItemList(new ArrayList<>(list))));
    }

    private void showPois(List<PoiItem> list) {
        // The adapter is cleared before the empty check, so a failed or empty search does not
        // leave the previous results on screen.
        poiAdapter.clear();
        if (list == null || list.isEmpty()) {
            ToastUtil.shortToast("附近没有找到相关地点");
            return;
        }
        for (PoiItem item : list) {
            poiAdapter.add(item.getTitle());
        }
    }
}
