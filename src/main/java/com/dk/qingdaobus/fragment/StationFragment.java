/*
 * The station tab, which pages between a nearby-stations fragment and a favorite-stations fragment
 * in a ViewPager, with a search button and a nearby-map button. onCreateView fills the page list
 * and calls InitImageView to compute the cursor geometry before initView builds the adapter and
 * page listener. The order matters because the listener reads offset and bmpW when it is created.
 * Tapping a tab switches pages. Selecting a page slides the cursor under the chosen tab and swaps
 * the tab text colours. The map button takes its stations from the nearby fragment.
 */
package com.dk.qingdaobus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.SearchTotalActivity;
import com.dk.qingdaobus.activity.StationMapActivity;
import com.dk.qingdaobus.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StationFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private ViewPager mPager;//页卡内容
    /**
     * Pages are held in index order, nearby at 0 and favorite at 1, which matches NEARBY and
     * FAVORITE.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private StationsNearbyFragment nearbyFragment = new StationsNearbyFragment();
    private StationsFavoriteFragment favoriteFragment = new StationsFavoriteFragment();
    private ImageView cursor;// 动画图片
    /**
     * Gap between the cursor and the edge of its half-screen tab, so the cursor sits centred under
     * a tab.
     */
    private int offset = 0;// 动画图片偏移量
    private int bmpW;// 动画图片宽度
    private static final int NEARBY = 0;
    private static final int FAVORITE = 1;

    private TextView tv_search;
    private TextView tv_tab1;
    private TextView tv_tab2;
    private ImageView iv_right;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_station, container, false);
        fragments.add(nearbyFragment);
        fragments.add(favoriteFragment);
        // InitImageView must run first: the page listener built in initView captures offset and
        // bmpW as they are at that moment.
        InitImageView(view);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEvent();
    }

    private void initEvent() {
        tv_search.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(mContext, SearchTotalActivity.class));
                break;
            case R.id.tv_tab1:
                mPager.setCurrentItem(NEARBY);
                break;
            case R.id.tv_tab2:
                mPager.setCurrentItem(FAVORITE);
                break;
            case R.id.iv_right://查看附近站点地图
                // A non-empty station list from the nearby page is passed to the map screen; an
                // empty one only produces a toast asking the user to refresh.
                List nearbyLists =  nearbyFragment.getNearbyStations();
                if(nearbyLists.size()>0){
                    StationMapActivity.start(mContext, nearbyLists);
                }else{
                    ToastUtil.shortToast("附近站点无数据，请刷新后重试");
                }
                break;
        }
    }

    private void initView(View view) {
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) view.findViewById(R.id.tv_tab2);
        // Tab 1 starts highlighted to match the initial page 0.
        tv_tab1.setTextColor(getResources().getColor(R.color.tab_item_selected));
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        mPager = (ViewPager) view.findViewById(R.id.pager_station);
        // The adapter serves pages straight from the fragments list, so the page count is that
        // list's size.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The distance from the first tab to the second is offset, plus the cursor width, plus
            // the offset again, which equals half the screen width. With a 1080px screen and a
            // 100px image, offset is 220 and one is 540.
            int one = offset * 2 + bmpW; // 页卡1 -> 页卡2 偏移量

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Animation animation = null;
                switch (position) {
                    case NEARBY:
                        // Translations are relative to the matrix start position, so 0 is under
                        // tab 1 and one is under tab 2. Each move starts from the edge the cursor
                        // last stopped at.
                        animation = new TranslateAnimation(one, 0, 0, 0);
                        tv_tab1.setTextColor(getResources().getColor(R.color.tab_item_selected));
                        tv_tab2.setTextColor(getResources().getColor(R.color.tab_item_normal));
                        break;
                    case FAVORITE:
                        animation = new TranslateAnimation(0, one, 0, 0);
                        tv_tab1.setTextColor(getResources().getColor(R.color.tab_item_normal));
                        tv_tab2.setTextColor(getResources().getColor(R.color.tab_item_selected));
                        break;
                }
                // setFillAfter keeps the cursor at the end point, because the view itself is never
                // moved.
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                cursor.startAnimation(animation);
            }
        });
    }

    /*
     * 初始化动画
     */
    private void InitImageView(View view) {
        cursor = (ImageView) view.findViewById(R.id.cursor);
        // The bitmap is decoded only to read its pixel width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tab_winter_a).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The cursor is centred in half the screen width: with a 1080px screen and a 100px image
        // this gives (540 - 100) / 2 = 220. An image wider than half the screen gives a negative
        // offset.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // Places the cursor image at the offset under tab 1 before any animation runs.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }
}
