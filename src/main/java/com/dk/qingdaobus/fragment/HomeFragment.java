/*
 * Builds the home screen: a search entry, live weather, a rotating news headline, a banner
 * carousel, a menu grid and the user's favorite stations with real-time arrivals. onCreateView
 * builds the views, menu and banners. onActivityCreated then starts the headline ticker, the
 * weather query, the news load and the broadcast receiver, and each onResume reloads favorites
 * from the database and asks the server for each favorite route's arrivals. The ticker and the
 * headline click share newslist and count, slider clicks read bannerList, and mFavoriteList is the
 * same list the favorites adapter shows, so it is only changed in place and followed by
 * notifyDataSetChanged. Scan results arrive as EventBus events and end in onScanCode.
 */
package com.dk.qingdaobus.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.BusNewsDetailActivity;
import com.dk.qingdaobus.activity.SearchTotalActivity;
import com.dk.qingdaobus.activity.StationInfoActivity;
import com.dk.qingdaobus.activity.WebviewActivity;
import com.dk.qingdaobus.adapter.HomeFavoriteListViewAdapter;
import com.dk.qingdaobus.adapter.HomeMenuAdapter;
import com.dk.qingdaobus.bean.BannerInfo;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.bean.FavoriteTotalBean;
import com.dk.qingdaobus.bean.MenuInfo;
import com.dk.qingdaobus.bean.MessageEvent;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.BusCompInfoSummaryDB;
import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.tools.ResourceHelper;
import com.dk.qingdaobus.tools.RoundCornerSliderView;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RequestUtil;
import com.e2future.widget.MarqueeTextView;
import com.e2future.widget.MyGridView;
import com.e2future.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private TextView tv_search;
    private ImageView iv_weather;
    private ImageView iv_notice;
    private TextView tv_temperature;
    private MarqueeTextView tv_newsinfo;
    private TextView tv_tips;
    private ImageView iv_scan;
    private SliderLayout hvp_ad;
    private MyGridView gv_menu;
    private MyListView lv_favorite;
    private TextView tv_refresh_favorite;
    private LinearLayout ll_no_favorite;
    private Context mContext;
    /**
     * Holds the banners shown now. A slider stores only its position in this list, so the list and
     * the sliders are always rebuilt together in addSliderView.
     */
    private List<BannerInfo> bannerList = new ArrayList<>();
    private List<MenuInfo> mMenuList;
    private HomeMenuAdapter mHomeMenuAdapter;
    private HomeFavoriteListViewAdapter mHomeFavoriteAdapter;
    /**
     * Passed by reference to the favorites adapter in setHomeMenuList. refreshFavorite clears and
     * refills this same list rather than replacing it, so the adapter keeps seeing it.
     */
    private List<FavoriteTotalBean> mFavoriteList = new ArrayList<>();


    /**
     * 天气
     */
    private WeatherSearchQuery mQuery;
    private WeatherSearch mWeatherSearch;

    private Handler handler = new Handler();
    /**
     * Headlines flagged for the home page. refreshNews clears and refills it in place, so the
     * ticker and the click handler pick up new items without re-binding.
     */
    private List<BusCompInfoSummary> newslist = new ArrayList<>();
    /**
     * Ticker position. The shown headline is always newslist.get(count % newslist.size()), and
     * onClick uses the same formula to open the headline on screen.
     */
    private int count = 0;
    private ImageView iv_welcome_cache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just the view's, and undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so onScanCode may start activities and show toasts directly.
     * Codes other than Home_ScanCode are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.code) {
            case Home_ScanCode:
                onScanCode(event.message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver and the ticker start in onActivityCreated and end here because they update
        // views that belong to this view hierarchy.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a field because the weather, banner, scan and receiver code all use it after the
        // view is built.
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(rootView);
        // Shows the cached start-page image at once, before any network work begins.
        getStartPageCache(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ticker is posted here with zero delay, but it runs only after this method returns,
        // so refreshNews below has filled newslist before the first tick.
        initEvent();
        tv_tips.setText(LocationUtil.getInstance().getAddress());
        initWeather();
        refreshNews();
        registerBoradcastReceiver();
    }

    private void initEvent() {
        tv_search.setOnClickListener(this);
        tv_newsinfo.setOnClickListener(this);

        // 每10秒轮换一条首页新闻标题
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Rescheduled before any work, so an exception thrown later in run() is caught
                    // and logged without stopping the 10-second cycle.
                    handler.postDelayed(this, 10000);

                    if (newslist.size() > 0) {
                        count++;
                        // count is incremented before use, so the first tick shows index 1 and not
                        // 0. With three headlines, ticks show items 1, 2, 0, 1 and so on.
                        String tempstr = newslist.get(count % newslist.size()).getTitle();
                        // Titles longer than 10 characters get two leading tabs in the marquee
                        // view. Shorter ones are shown unchanged.
                        if (tempstr.length() > 10) {
                            tempstr = "\t\t" + tempstr;
                        }
                        tv_newsinfo.setText(tempstr);

                        // Keeps count from growing without bound. Taking it modulo the size keeps
                        // the same headline selected: with 3 headlines, 1001 becomes 2 and 1001 %
                        // 3 is also 2.
                        if (count > 1000) {
                            count = count % newslist.size();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Removed only in onDestroyView through removeCallbacksAndMessages(null), which clears
        // every pending post on this handler.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                iv_scan_OnClick(v);
                break;
            case R.id.tv_refresh_favorite:
                refreshFavorite();
                break;
            case R.id.ll_no_favorite:
                MessageManager.getInstance().sendMessege(MessageManager.HOME_TAB_STATION);
                break;
            case R.id.tv_search:
                startActivity(new Intent(mContext, SearchTotalActivity.class));
                break;
            case R.id.tv_newsinfo:
                // Does nothing when no headline is flagged for the home page, which guards the
                // modulo against division by zero.
                if (newslist.size() > 0) {
                    // Marks the stored copy as read before the detail screen opens.
                    saveIsRead(newslist.get(count % newslist.size()).getID());
                    BusNewsDetailActivity.start(mContext, newslist.get(count % newslist.size()));
                }
                break;
        }
    }

    //初始化天气数据
    private void initWeather() {
        //检索参数为城市和天气类型，实况天气为WEATHER_TYPE_LIVE、天气预报为WEATHER_TYPE_FORECAST

        mQuery = new WeatherSearchQuery(MyConstants.CITY_NAME, WeatherSearchQuery.WEATHER_TYPE_LIVE);
        // Asks for live weather only, for the fixed city in MyConstants, so the forecast callback
        // below is left empty.
        mWeatherSearch = new WeatherSearch(mContext);
        mWeatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
            @Override
            public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int rCode) {
            }

            @Override
            public void onWeatherLiveSearched(LocalWeatherLiveResult weatherLiveResult, int rCode) {
                // Any other result code leaves the temperature and the icon as the layout set
                // them.
                if (rCode == 1000) {
                    tv_temperature.setText(String.format("%s℃", weatherLiveResult.getLiveResult().getTemperature()));
                    iv_weather.setImageDrawable(mContext.getResources().getDrawable(ResourceHelper.getWeatherImage(weatherLiveResult.getLiveResult().getWeather())));
                }
            }
        });
        mWeatherSearch.setQuery(mQuery);
        mWeatherSearch.searchWeatherAsyn(); //异步搜索

    }

    private void initView(View rootView) {
        tv_search = (TextView) rootView.findViewById(R.id.tv_search);
        iv_weather = (ImageView) rootView.findViewById(R.id.iv_weather);
        iv_notice = (ImageView) rootView.findViewById(R.id.iv_notice);
        tv_temperature = (TextView) rootView.findViewById(R.id.tv_temperature);
        tv_newsinfo = (MarqueeTextView) rootView.findViewById(R.id.tv_newsinfo);
        tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
        iv_scan = (ImageView) rootView.findViewById(R.id.iv_scan);
        hvp_ad = (SliderLayout) rootView.findViewById(R.id.hvp_ad);
        gv_menu = (MyGridView) rootView.findViewById(R.id.gv_menu);
        lv_favorite = (MyListView) rootView.findViewById(R.id.lv_favorite);
        tv_refresh_favorite = (TextView) rootView.findViewById(R.id.tv_refresh_favorite);
        ll_no_favorite = (LinearLayout) rootView.findViewById(R.id.ll_no_favorite);

        iv_scan.setOnClickListener(this);
        iv_scan.setVisibility(View.GONE);
        tv_refresh_favorite.setOnClickListener(this);
        ll_no_favorite.setOnClickListener(this);
        /*根据屏幕宽度动态调整控件大小*/
        int width = ScreenUtils.getScreenWidth();
        // Scales the banner with the screen width at a ratio of 960 by 356. A 1080-pixel-wide
        // screen gets 960 by 356, and a 720-pixel one gets 640 by 237 after integer division.
        hvp_ad.getLayoutParams().width = width * 960 / 1080;
        hvp_ad.getLayoutParams().height = width * 356 / 1080;
        // Runs before the transformer, indicator and duration below are set, so the placeholder
        // slider exists when they are applied.
        setHomeADList();
        hvp_ad.setPresetTransformer(SliderLayout.Transformer.Default);
        hvp_ad.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        hvp_ad.setDuration(4000);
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

    private void saveIsRead(String id) {
        try {
            // Looks up the cached news row by ID and marks only the first match read. No match, or
            // a database error, leaves everything as it was.
            List<BusCompInfoSummaryDB> temllist = DbUtil.getInstance().getDbManager().selector(BusCompInfoSummaryDB.class).where("ID", "=", id).findAll();
            if (temllist != null && temllist.size() > 0) {
                temllist.get(0).setRead(true);
                DbUtil.getInstance().getDbManager().saveOrUpdate(temllist.get(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshNews() {
        //获取最新的新闻
        List<BusCompInfoSummary> tempList = null;
        try {
            // A database failure is logged and treated like an empty table, so newslist ends up
            // empty and the ticker shows nothing new.
            tempList = DbUtil.getInstance().getDbManager().findAll(BusCompInfoSummary.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (tempList == null) {
            tempList = new ArrayList<BusCompInfoSummary>();
        }
        newslist.clear();
        for (BusCompInfoSummary bcis : tempList) {
            // Only rows whose HomePage value is exactly "1" are kept. A null value is checked
            // first and skipped.
            if (bcis.getHomePage() != null && bcis.getHomePage().equals("1")) {
                newslist.add(bcis);
            }
        }
        // The headline line takes the place of the address tip once news has loaded, even if no
        // headline qualified.
        tv_tips.setVisibility(View.GONE);
        tv_newsinfo.setVisibility(View.VISIBLE);
    }

    /**
     * 接收新闻消息更新新闻内容
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on NEWS_REFRESHED to reload headlines from the database and on
            // LOCATION_CHANGED to refresh the address text. Other flags from the shared filter are
            // ignored.
            int flag = MessageManager.getInstance().getFlag(intent);
            switch (flag) {
                case MessageManager.NEWS_REFRESHED:
                    refreshNews();
                    break;
                case MessageManager.LOCATION_CHANGED:
                    tv_tips.setText(LocationUtil.getInstance().getAddress());
                    break;
                default:
                    break;
            }
        }
    };

    private void registerBoradcastReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, MessageManager.getInstance().getIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        hvp_ad.stopAutoCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-cycling one slide has no effect, so it starts only with two or more banners.
        // addSliderView follows the same rule.
        if (bannerList.size() > 1) {
            hvp_ad.startAutoCycle();
        }
        // Reloads favorites on every resume, which also picks up stations favorited on other
        // screens.
        refreshFavorite();
    }

    /**
     * 设置首页广告图片
     */
    private void setHomeADList() {
        // Shows a single blank banner until the server answers. With no image URL, addSliderView
        // shows the local placeholder drawable for it.
        BannerInfo bannerInfo = new BannerInfo();
        ArrayList<BannerInfo> defaultList = new ArrayList<>();
        defaultList.add(bannerInfo);
        addSliderView(defaultList);
        // The callback replaces the placeholder with the server list. A null or empty answer is
        // ignored by addSliderView, so the placeholder stays.
        RequestUtil.getInstance().getHomeBannerInfo(list -> {
            addSliderView(list);
        });
    }

    private void addSliderView(List<BannerInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Auto-cycling is stopped while sliders are rebuilt and restarted only when there is more
        // than one banner and the fragment is resumed. onResume follows the same rule.
        hvp_ad.stopAutoCycle();
        // bannerList is refilled from a copy of the incoming list, so changes to the caller's list
        // later do not affect the slider indexes.
        bannerList.clear();
        bannerList.addAll(list);
        hvp_ad.removeAllSliders();
        for (int i = 0; i < bannerList.size(); i++) {
            final BannerInfo item = bannerList.get(i);
            RoundCornerSliderView textSliderView = new RoundCornerSliderView(mContext);
            textSliderView
                    .description("")
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // Reads back the position stored in the slider's bundle below to find
                            // this slider's banner in bannerList.
                            int index = slider.getBundle().getInt("extra");
                            BannerInfo item = bannerList.get(index);
                            String url = item.getLinkurl();
                            if (!TextUtils.isEmpty(url)) {
                                // Links containing "&openBrowser=1" go to whatever external app
                                // handles the VIEW intent. All other links open in the in-app
                                // WebviewActivity with the banner title.
                                if (url.contains("&openBrowser=1")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    WebviewActivity.start(mContext, item.getTitle(), item.getLinkurl());
                                }
                            }
                        }
                    });
            String url = item.getBannerurl();
            if (!TextUtils.isEmpty(url)) {
                // Banners without an image URL show the bundled ad_test drawable instead.
                textSliderView.image(url);
            } else {
                textSliderView.image(R.drawable.ad_test);
            }
            //add your extra information
            textSliderView.bundle(new Bundle());
            // Stores the loop index as "extra", which the click listener above reads to find this
            // banner.
            textSliderView.getBundle()
                    .putInt("extra", i);

            hvp_ad.addSlider(textSliderView);
        }
        if (bannerList.size() > 1 && isResumed()) {
            hvp_ad.startAutoCycle();
        }
    }

    private void setHomeMenuList() {
        mMenuList = new ArrayList<>();
        String[] menus = getResources().getStringArray(R.array.home_menu_item);
        for (int i = 0; i < menus.length; i++) {
            String menu = menus[i];
            // Each menu entry has the form "icon|title|url". The pipe is escaped because split
            // takes a regular expression.
            String[] item = menu.split("\\|");
            // Entries that do not split into exactly three parts are skipped. Because split drops
            // trailing empty strings, "a|b|" gives two parts and is also skipped.
            if (item.length != 3) {
                continue;
            }
            // getIdentifier returns 0 when no drawable has that name, and the 0 is passed to
            // MenuInfo unchanged.
            int iconId = getResources().getIdentifier(item[0], "drawable", mContext.getPackageName());
            String title = item[1];
            String url = item[2];
            mMenuList.add(new MenuInfo(iconId, title, url));
        }
        mHomeMenuAdapter = new HomeMenuAdapter(mMenuList);
        gv_menu.setNumColumns(getResources().getInteger(R.integer.home_menu_column));
        gv_menu.setAdapter(mHomeMenuAdapter);
        //最爱
        mHomeFavoriteAdapter = new HomeFavoriteListViewAdapter(mFavoriteList);
        lv_favorite.setAdapter(mHomeFavoriteAdapter);
    }

    private void iv_scan_OnClick(View view) {
    }

    private void onScanCode(String text) {
        // A scanned text of the form "StationID:<id>" opens that station. Any other text is
        // treated as a URI, and one that no app opens is said to be invalid.
        if (text.startsWith("StationID:")) {
            text = text.substring("StationID:".length());
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showLong("站点二维码无效！");
                return;
            }
            // Only the station ID is known from the code. The other StationInfo fields are left
            // empty for StationInfoActivity to fill.
            StationInfo stationInfo = new StationInfo(text, "", "", null, "");
            //跳转到站点详细页面
            StationInfoActivity.start(mContext, stationInfo);
        } else {
            Uri uri = Uri.parse(text);
            if (uri == null) {
                ToastUtils.showLong("二维码无效！");
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Plain text, or a scheme that no app here opens.
                ToastUtils.showLong("二维码无效！");
            }
        }
    }

    private void refreshFavorite() {
        // Clearing first means a database failure or an empty table leaves the list empty, and the
        // branch below shows the empty-state view.
        mFavoriteList.clear();
        List<FavoriteStation> favorites = null;
        try {
            favorites = DbUtil.getInstance().getDbManager().findAll(FavoriteStation.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favorites == null || favorites.size() == 0) {
            mHomeFavoriteAdapter.notifyDataSetChanged();
            ll_no_favorite.setVisibility(View.VISIBLE);
            return;
        }
        // 按站点合并收藏的线路
        for (int i = 0; i < favorites.size(); i++) {
            // Groups rows by station ID. Rows (S1, R1), (S2, R3), (S1, R2) give two entries: S1
            // with routes R1 and R2, then S2 with R3. Name and memo come from the first row seen
            // for each station.
            FavoriteStation temp = favorites.get(i);
            boolean flag = false;
            for (int z = 0; z < mFavoriteList.size(); z++) {
                if (mFavoriteList.get(z).getStationID().equals(temp.getStationID())) {
                    StationRealTimeInfo srti = new StationRealTimeInfo();
                    srti.setStationID(temp.getStationID());
                    srti.setRouteID(temp.getRouteID());
                    srti.setRouteName(temp.getRouteName());
                    mFavoriteList.get(z).getStationrealtimelist().add(srti);
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                FavoriteTotalBean newfav = new FavoriteTotalBean();
                newfav.setStationID(temp.getStationID());
                newfav.setStationName(temp.getStationName());
                newfav.setStationMemo(temp.getStationMemo());

                StationRealTimeInfo srti = new StationRealTimeInfo();
                srti.setStationID(temp.getStationID());
                srti.setRouteID(temp.getRouteID());
                srti.setRouteName(temp.getRouteName());
                List<StationRealTimeInfo> realTimeList = new ArrayList<StationRealTimeInfo>();
                realTimeList.add(srti);
                newfav.setStationrealtimelist(realTimeList);

                mFavoriteList.add(newfav);
            }
        }
        // 按距离排序
        Collections.sort(mFavoriteList, (o1, o2) -> {
            return (int) (o1.getDistance() - o2.getDistance());
        });

        ll_no_favorite.setVisibility(View.GONE);
        mHomeFavoriteAdapter.notifyDataSetChanged();
        // One request is made per favorite route. Each response is handled on its own when it
        // arrives.
        for (int i = 0; i < mFavoriteList.size(); i++) {
            getFavoriteRealTime(i);
        }
    }

    private void getFavoriteRealTime(int i) {
        FavoriteTotalBean allfav = mFavoriteList.get(i);
        for (int z = 0; z < allfav.getStationrealtimelist().size(); z++) {
            StationRealTimeInfo srti = allfav.getStationrealtimelist().get(z);
            // The callback does not use the index i. It searches the whole current mFavoriteList
            // for the route and station, so a reply still lands correctly after the list has been
            // refilled or re-sorted.
            RequestUtil.getInstance().getFavoriteRealTime(srti.getRouteID(), srti.getStationID(), list -> {
                if (list != null && list.size() > 0) {
                    StationRealTimeInfo tempsrti = list.get(0);
                    // 更新所有匹配线路和站点的实时信息
                    for (FavoriteTotalBean ftb : mFavoriteList) {
                        for (StationRealTimeInfo localsrti : ftb.getStationrealtimelist()) {
                            // Every entry with the same route and station pair is updated, not
                            // just the one that made the request.
                            if (localsrti.getRouteID().equals(tempsrti.getRouteID()) && localsrti.getStationID().equals(tempsrti.getStationID())) {
                                localsrti.setEndStaInfo(tempsrti.getEndStaInfo());
                                localsrti.setFirstTime(tempsrti.getFirstTime());
                                localsrti.setLastTime(tempsrti.getLastTime());
                                localsrti.setRealtimeInfoList(tempsrti.getRealtimeInfoList());
                            }
                        }
                    }
                }
                // Called even when the reply is null or empty, so the list redraws after every
                // response.
                mHomeFavoriteAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * 获取缓存的启动页图片
     * @param rootView
     */
    private void getStartPageCache(View rootView) {
        iv_welcome_cache = (ImageView) rootView.findViewById(R.id.iv_welcome_cache);
        // Reads the start-page image URL saved under the "StartPage" key. When it is empty, the
        // view keeps whatever the layout gives it.
        String imageUrl = SPUtils.getInstance().getString("StartPage");
        if(!TextUtils.isEmpty(imageUrl)){
            // Glide is bound to this fragment, so the load is tied to the fragment's lifecycle.
            Glide.with(this).load(imageUrl).into(iv_welcome_cache);
        }
    }

}
