/*
 * Builds the home menu page: an advertising carousel sized from the screen width, with a grid of
 * menu entries below it. onCreateView keeps the container's context and runs initView, which sizes
 * the carousel, issues the banner request, configures the slider and fills the grid from a
 * string-array resource. Banner data lands in bannerList, which the slide click handlers and
 * onResume both read. Auto-cycling runs only when there is more than one banner; it is stopped on
 * pause and before each rebuild of the slides.
 */
package com.dk.qingdaobus.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ScreenUtils;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.WebviewActivity;
import com.dk.qingdaobus.adapter.HomeMenuAdapter;
import com.dk.qingdaobus.bean.BannerInfo;
import com.dk.qingdaobus.bean.MenuInfo;
import com.dk.qingdaobus.tools.RoundCornerSliderView;
import com.dk.qingdaobus.util.RequestUtil;
import com.e2future.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主活动页 菜单fragment
 */

public class HomeMenuFragment extends Fragment {
    /**
     * Set in onCreateView before initView runs, because slider views, WebviewActivity and the
     * drawable lookup all use it.
     */
    Context mContext;

    private LinearLayout ll_ad;
    private SliderLayout hvp_ad;
    private MyGridView gv_menu;

    /**
     * Once a banner response arrives this holds at least one entry, since an empty result is
     * replaced by a placeholder; the slide bundles store indexes into this list.
     */
    List<BannerInfo> bannerList = new ArrayList<>();

    private HomeMenuAdapter mHomeMenuAdapter;
    private List<MenuInfo> mMenuList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu, container, false);
        mContext = container.getContext();
        initView(view);

        return view;
    }

    private void initView(View view) {
        ll_ad = view.findViewById(R.id.ll_ad);
        hvp_ad = view.findViewById(R.id.hvp_ad);
        gv_menu = view.findViewById(R.id.gv_menu);

        // Sizes scale from a 1080-pixel-wide design using integer division: on a 720-pixel screen
        // the ad strip is 720*356/1080 = 237 px tall and the slider 720*960/1080 = 640 px wide.
        int phoneWidth = ScreenUtils.getScreenWidth();
        ll_ad.getLayoutParams().height = phoneWidth * 356 / 1080;
        hvp_ad.getLayoutParams().width = phoneWidth * 960 / 1080;
        // Only the request is issued here; the slides themselves are built inside its callback.
        setHomeADList();

        hvp_ad.setPresetTransformer(SliderLayout.Transformer.Default);
        hvp_ad.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // The slider waits four seconds between automatic page changes.
        hvp_ad.setDuration(4000);
        // All three callbacks are empty, so page changes trigger nothing in this fragment.
        hvp_ad.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setHomeMenuList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel timer stops while the page is not in the foreground, and onResume restarts
        // it.
        hvp_ad.stopAutoCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A single slide, including the placeholder, is left still rather than cycled.
        if (bannerList.size() > 1) {
            hvp_ad.startAutoCycle();
        }
    }

    private void setHomeADList() {
        RequestUtil.getInstance().getHomeBannerInfo((List<BannerInfo> list) -> {

            // The timer is halted before the slides are removed and re-added, so it does not run
            // across the rebuild.
            hvp_ad.stopAutoCycle();

            bannerList.clear();
            // A null result and an empty result are handled the same way.
            if (list != null && list.size()>0) {
                bannerList.addAll(list);
            }

            // With no banners a blank BannerInfo is added so the carousel still shows one slide;
            // if it has no banner URL it displays R.drawable.ad_test.
            if (bannerList.size() == 0) {
                BannerInfo bannerInfo = new BannerInfo();
                bannerList.add(bannerInfo);
            }

            hvp_ad.removeAllSliders();
            for (int i = 0; i < bannerList.size(); i++) {
                BannerInfo info = bannerList.get(i);
                RoundCornerSliderView textSliderView = new RoundCornerSliderView(mContext);
                textSliderView
                        .description("")
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // The bundle attached below stores each slide's index under
                                // "extra", which maps the click back to its entry in bannerList.
                                int position = slider.getBundle().getInt("extra");
                                BannerInfo info = bannerList.get(position);
                                String linkurl = info.getLinkurl();
                                // An empty link does nothing. A link containing "&openBrowser=1"
                                // goes to an external handler through an ACTION_VIEW intent, and
                                // any other link opens in WebviewActivity with the banner title.
                                if (!TextUtils.isEmpty(linkurl)) {
                                    if (linkurl.contains("&openBrowser=1")) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(linkurl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    } else {
                                        WebviewActivity.start(mContext, info.getTitle(), info.getLinkurl());
                                    }
                                }
                            }
                        });
                String url = info.getBannerurl();
                if (!TextUtils.isEmpty(url)) {
                    textSliderView.image(url);
                } else {
                    textSliderView.image(R.drawable.ad_test);
                }
                // The bundle is attached after the click listener is set; this order still works
                // because the listener reads the bundle only when a slide is clicked.
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putInt("extra", i);

                hvp_ad.addSlider(textSliderView);
            }

            // A paused fragment starts cycling in onResume instead.
            if (bannerList.size() > 1 && isResumed()) {
                hvp_ad.startAutoCycle();
            }
        });
    }

    private void setHomeMenuList() {
        mMenuList = new ArrayList<>();
        // Each item is split on "|" into drawable name, title and type, for example "a|b|c" gives
        // three parts; any item that does not split into exactly three parts is skipped.
        String[] menuItems = getResources().getStringArray(R.array.home_menu_item);
        for (int i = 0; i < menuItems.length; i++) {
            String[] detailStr = (menuItems[i]).split("\\|");
            if (detailStr.length != 3)
                continue;
            // getIdentifier returns 0 when no drawable has that name, and that 0 is passed to
            // MenuInfo unchanged.
            int imageId = getResources().getIdentifier(detailStr[0], "drawable", mContext.getPackageName());
            String title = detailStr[1];
            String type = detailStr[2];
            MenuInfo info = new MenuInfo(imageId, title, type);
            mMenuList.add(info);
        }

        mHomeMenuAdapter = new HomeMenuAdapter(mMenuList);

        // The column count comes from an integer resource.
        gv_menu.setNumColumns(getResources().getInteger(R.integer.home_menu_column));
        gv_menu.setAdapter(mHomeMenuAdapter);
    }
}
