/*
 * Main screen with four tabs, each backed by a fragment kept under a fixed tag. onCreate hides the
 * tabs that may not show, selects the first visible one and registers a local broadcast receiver
 * that can switch to the station tab. It also asks for location permission and starts locating
 * once the user answers. selectTab adds each fragment the first time it is chosen and afterwards
 * only shows or hides it.
 */
package com.dk.qingdaobus.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.fragment.HomeFragment;
import com.dk.qingdaobus.fragment.NewsFragment;
import com.dk.qingdaobus.fragment.SettingFragment;
import com.dk.qingdaobus.fragment.StationFragment;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.umeng.socialize.UMShareAPI;

/**
 * 主界面：首页、站点、资讯、我的 四个标签
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These indices must match both the order of mTabs and the order of TAGS.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_STATION = 1;
    private static final int TAB_NEWS = 2;
    private static final int TAB_SETTING = 3;
    private static final String[] TAGS = {"home", "station", "news", "setting"};

    private TextView[] mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabs = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_station),
                findViewById(R.id.tv_tab_news), findViewById(R.id.tv_tab_setting)};
        // Ends as the index of the first tab left visible, or -1 if every tab is hidden, in which
        // case nothing is selected.
        int first = -1;
        for (int i = 0; i < mTabs.length; i++) {
            // A tab shows only when its fragment is in the app; the news tab also needs its flag.
            if (newFragment(i) == null || (i == TAB_NEWS && !MyConstants.NEWS_FRAGMENT_SHOW)) {
                mTabs[i].setVisibility(View.GONE);
            } else {
                mTabs[i].setOnClickListener(this);
                // Set only on the first visible tab. For example, if home were hidden, first would
                // become 1 and the station tab would open.
                first = first < 0 ? i : first;
            }
        }
        if (first >= 0) {
            selectTab(first);
        }
        // Registered here and unregistered in onDestroy, so tab-switch messages are handled for as
        // long as the activity lives.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, MessageManager.getInstance().getIntentFilter());
        // Checks only fine location, but asks for fine and coarse together, with request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * @return 标签页的fragment，未加入应用的标签为null
     */
    private Fragment newFragment(int index) {
        switch (index) {
            case TAB_HOME:
                return new HomeFragment();
            case TAB_STATION:
                return new StationFragment();
            case TAB_NEWS:
                return new NewsFragment();
            case TAB_SETTING:
                return new SettingFragment();
            default:
                return null;
        }
    }

    /**
     * 每个标签页只添加一次，之后显示或隐藏
     */
    private void selectTab(int index) {
        // A hidden tab is never selected, so a broadcast cannot open a tab the user cannot see.
        if (mTabs[index].getVisibility() != View.VISIBLE) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Walks every tag: the chosen tab is added or shown, every other existing fragment is
        // hidden, and each tab view's selected state is updated.
        for (int i = 0; i < TAGS.length; i++) {
            // Restored fragments are found by tag, so none is added twice.
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            if (i == index && fragment == null) {
                // A fresh fragment is made only when none exists under that tag. Adding it under
                // the tag lets later calls find it again.
                transaction.add(R.id.fl_content, newFragment(i), TAGS[i]);
            } else if (i == index) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            mTabs[i].setSelected(i == index);
        }
        // The whole switch is committed as one transaction.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by identity against the tab views.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * 切换标签的消息；支付和定制标签不在应用中
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the station-tab flag is acted on. Every other message is ignored.
            if (MessageManager.getInstance().getFlag(intent) == MessageManager.HOME_TAB_STATION) {
                selectTab(TAB_STATION);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // getLocation runs whatever the user chose, with a null callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With the permission, location starts; without it the default position stays.
        LocationUtil.getInstance().getLocation(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, which needs them to finish its flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Releases the share SDK together with the receiver when the screen goes away.
        UMShareAPI.get(this).release();
    }
}
