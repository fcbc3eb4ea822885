/*
 * Shows one bus route's stations and live arrivals for a chosen station, and lets the user switch
 * direction or subroute, favorite a station, set an arrival reminder, share a screenshot and rate
 * the route. onCreate binds views and listeners, then initData resolves the route ID and requests
 * the route's segment and station data. That data's callback picks the starting segment, builds
 * the subroute dropdown and calls loadSubRoute, which fills the station list and requests
 * real-time data for the selected station. The shared fields currentseg, SubRouteindex,
 * routeStaInfo and the adapter's selectedindex decide which route and station every favorite,
 * reminder and refresh uses. A handler loop re-requests real-time data every ten seconds, and
 * loadBusInfo turns each reply into the nearest-bus and second-bus panels.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.ScheduleAdapter;
import com.dk.qingdaobus.adapter.SegmentStationAdapter;
import com.dk.qingdaobus.adapter.TitleBarSubRouteAdapter;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.bean.Linemoment;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.RouteStaDataBean;
import com.dk.qingdaobus.bean.SegmentBean;
import com.dk.qingdaobus.bean.Segmoment;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.SubRouteTitle;
import com.dk.qingdaobus.bean.dbmodel.ArriveRemind;
import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.bean.dbmodel.RouteBean;
import com.dk.qingdaobus.bean.dbmodel.RouteOpenTime;
import com.dk.qingdaobus.config.CustomConfig;
import com.dk.qingdaobus.tools.FavoriteHelper;
import com.dk.qingdaobus.tools.MapHelper;
import com.dk.qingdaobus.util.ClickableDelayUtil;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.SharedPreferenceUtil;
import com.dk.qingdaobus.util.SystemUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.ex.DbException;

/**
 * Also acts as the click listener for the activity's buttons and the share popup's targets and
 * stars; onClick dispatches on the view ID.
 */
public class RouteInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The five iv_score views belong to the share popup and are bound in initSharePopup, not
     * initView; the other views here come from the activity layout.
     */
    private ImageView iv_left, iv_expand_more, iv_info, iv_right, iv_score1, iv_score2, iv_score3, iv_score4, iv_score5, img_hourglass_1;
    private View v_shadow;
    private TextView tv_title, tv_station_from_to, tv_info, tv_bus_name, tv_nextnum, tv_nextbustime, tv_temperature, tv_density;
    /**
     * tv_startstation is bound in initSchedulePopup, so it stays null until a schedule has been
     * fetched and its popup built.
     */
    private TextView tv_switch, tv_next_bottom, tv_startstation;
    private TextView tv_nextbynextnum, tv_nextinfotitle, tv_nextdistance, tv_moreschedule, tv_more_bus;
    private TextView tv_second_bustime, tv_second_distance;
    private LinearLayout ly_livepicture, ly_temperature, ly_peopledensity, ll_moreschedule, ll_video, ll_more_bus;
    private LinearLayout ly_otherrouteinstation, ly_addfavorite, ly_remind, ly_share;
    private ImageView img_temperature, img_temperatureprocess, img_density, img_densityprocess, img_favorite, img_alert, img_jump;
    private Animation rotate_0to180, rotate_180to360;
    private RelativeLayout ly_loading = null;
    private ScheduleAdapter schadapter;
    /**
     * popup_subroute is built only when the route has more than one subroute, and popup_schedule
     * only after the first non-null schedule reply; popup_busphoto is rebuilt on every photo tap.
     */
    private PopupWindow popup_share, popup_schedule, popup_subroute, popup_busphoto;
    private Context mContext = this;
    private ListView lv_routedetail = null;
    private SegmentStationAdapter segadapter;
    private Animation translate_jump;
    private Animation translate_scale = null;
    /**
     * Tracks whether the dropdown arrow is in its turned state, so opening and closing play
     * opposite rotations and the dismiss listener knows whether to turn it back.
     */
    private boolean isSubrouteExplanded = false;

    /**
     * isHaveSubRouteCombine is '1' for a route made of combined subroutes; every branch in this
     * class compares against that literal, so an empty, null or other value is handled as a single
     * route.
     */
    private String mRouteID = "", mStationID = "", isHaveSubRouteCombine = "";
    /**
     * Optional extras used when no station ID is given: a 'start--end' direction that picks the
     * segment, and a station name looked up inside that segment.
     */
    private String mDirection, mStationName;
    /**
     * One entry per subroute, each holding its segments; index 0 also supplies the route ID and
     * name for the '全部' choice and for single routes.
     */
    private List<RouteStaDataBean> routeStaInfo = new ArrayList<>();
    /**
     * Latest real-time reply for the selected station; set to an empty placeholder once station
     * data arrives, then replaced by each later non-empty reply.
     */
    private StationRealTimeInfo staRealtimeinfo = null;
    /**
     * Position in the subroute dropdown: 0 is the '全部' row and n stands for routeStaInfo.get(n -
     * 1); it stays 0 for single routes.
     */
    private int SubRouteindex = 0;
    /**
     * True until the first loadSubRoute call ends; while true, the segment and station chosen from
     * the intent extras are kept instead of the defaults.
     */
    private boolean isFirstLoad = true;
    /**
     * Counts station-data messages; only the first one hides the loading overlay.
     */
    private int loadready = 0;
    /**
     * Set by loadBusInfo on each reply; the photo and video buttons return without action while it
     * is null.
     */
    private RealTimeInfo mostRecentBus;
    private RealTimeInfo secondRecentBus;

    /**
     * Schedule for both directions, fetched lazily by showMoreBus; the segment whose ID equals
     * SegupmID uses the up list, any other the down list.
     */
    private Linemoment mMoment = null;

    /**
     * Rows of the subroute dropdown: '全部' first, then one per subroute, in the same order that
     * SubRouteindex indexes.
     */
    private ArrayList<SubRouteTitle> titlelist = new ArrayList<>();
    private TitleBarSubRouteAdapter titlebarAdapter = null;

    /**
     * The segment (one direction of one subroute) whose stations are listed;
     * segadapter.mSegmentInfo is kept pointing at the same object after each change.
     */
    private SegmentBean currentseg = null;

    /**
     * Passes the three values as extras under the keys initData reads. 'Direction', 'StationName'
     * and 'RouteName' are also read there but not set here, so they come only from intents built
     * elsewhere.
     */
    public static void start(Context context, String routeid, String stationid, String isHaveSubRouteCombine) {
        Intent intent = new Intent(context, RouteInfoActivity.class);
        intent.putExtra("routeid", routeid);
        intent.putExtra("stationid", stationid);
        intent.putExtra("isHaveSubRouteCombine", isHaveSubRouteCombine);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routeinfo);
        // initView must run first because every later step uses the bound views; initAnimation
        // starts the loading animations that the handler later cancels, and the list listener is
        // set before initData asks for data. initData may call finish and return early, yet
        // onCreate still goes on to build the share popup.
        initView();
        initAnimation();
        initEvent();
        initData();
        initSharePopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so unread news for this route turns the info icon on; nothing
        // in this class hides it again.
        getRouteNews();
    }

    /**
     * Builds the share-and-rate popup once; the share button shows it, and it closes on a tap on
     * its background, the cancel text, any share target, or a rating the server accepts.
     */
    private void initSharePopup() {
        View view = View.inflate(mContext, R.layout.popup_share, null);
        LinearLayout ll_evaluate = (LinearLayout) view.findViewById(R.id.ll_evaluate);
        LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        ll_evaluate.setVisibility(View.VISIBLE);
        ImageView iv_share_wx = (ImageView) view.findViewById(R.id.iv_share_wx);
        ImageView iv_share_qq = (ImageView) view.findViewById(R.id.iv_share_qq);
        ImageView iv_share_wxcircle = (ImageView) view.findViewById(R.id.iv_share_wxcircle);
        ImageView iv_share_sina = (ImageView) view.findViewById(R.id.iv_share_sina);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        iv_score1 = (ImageView) view.findViewById(R.id.iv_score1);
        iv_score2 = (ImageView) view.findViewById(R.id.iv_score2);
        iv_score3 = (ImageView) view.findViewById(R.id.iv_score3);
        iv_score4 = (ImageView) view.findViewById(R.id.iv_score4);
        iv_score5 = (ImageView) view.findViewById(R.id.iv_score5);
        popup_share = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup_share.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popup_share.setBackgroundDrawable(cd);
        popup_share.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup_share.setOutsideTouchable(true);
        // A tap on the popup's root view dismisses it; child views with their own click listeners
        // handle their own taps instead.
        view.setOnClickListener(v -> popup_share.dismiss());
        tv_cancel.setOnClickListener(this);
        iv_share_wx.setOnClickListener(this);
        iv_share_qq.setOnClickListener(this);
        iv_share_wxcircle.setOnClickListener(this);
        iv_share_sina.setOnClickListener(this);
        iv_score1.setOnClickListener(this);
        iv_score2.setOnClickListener(this);
        iv_score3.setOnClickListener(this);
        iv_score4.setOnClickListener(this);
        iv_score5.setOnClickListener(this);

        // Hides the share target that needs a key when none is configured, and the whole share row
        // when no share URL is set; the rating row stays visible either way.
        if (TextUtils.isEmpty(MyConstants.SINA_KEY)) {
            iv_share_sina.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            ll_share.setVisibility(View.GONE);
        }
    }

    /**
     * Needs currentseg and mMoment to be set; showMoreBus calls it only after a non-null schedule
     * reply. The start-station header uses the first station of the current segment.
     */
    private void initSchedulePopup() {
        View view = View.inflate(mContext, R.layout.popup_schedule, null);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_datenow);
        tv_startstation = (TextView) view.findViewById(R.id.tv_startstation);
        ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
        ListView lv_schedule = (ListView) view.findViewById(R.id.lv_schedule);

        List<Segmoment> mlist = new ArrayList<>();

        tv_startstation.setText(String.format("始发站：%s", (currentseg.getStationList().get(0)).getStationName()));
        // The up list belongs to the segment whose ID equals SegupmID, any other segment gets the
        // down list; a null list leaves the empty ArrayList, so the adapter always receives a
        // list.
        if (mMoment.getSegupmID().equals(currentseg.getSegmentID())) {
            if (mMoment.getSegupmList() != null) {
                mlist = mMoment.getSegupmList();
            }
        } else {
            if (mMoment.getSegdownmList() != null) {
                mlist = mMoment.getSegdownmList();
            }
        }
        schadapter = new ScheduleAdapter(mlist);
        lv_schedule.setAdapter(schadapter);

        // The header shows today's month and day in a fixed Chinese pattern, independent of the
        // device locale.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        tv_date.setText(sdf1.format(new Date()));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        popup_schedule = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup_schedule.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popup_schedule.setBackgroundDrawable(cd);
        popup_schedule.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup_schedule.setOutsideTouchable(true);
        img_close.setOnClickListener(v -> popup_schedule.dismiss());
    }

    /**
     * Builds a new popup on every call and shows it at once, centered over the station list; an
     * empty URL shows the placeholder layout instead of loading an image.
     */
    private void initBusPhotoPopup(String PhotoUrl, String BusName) {
        View view = View.inflate(this, R.layout.popup_busphoto, null);
        TextView tv_busname = view.findViewById(R.id.tv_busname);
        LinearLayout none_ll = view.findViewById(R.id.none_ll);
        ImageView img_busphoto = view.findViewById(R.id.img_busphoto);
        ImageView img_close = view.findViewById(R.id.img_close);

        tv_busname.setText(BusName);
        if (TextUtils.isEmpty(PhotoUrl)) {
            img_busphoto.setVisibility(View.GONE);
            none_ll.setVisibility(View.VISIBLE);
        } else {
            img_busphoto.setVisibility(View.VISIBLE);
            none_ll.setVisibility(View.GONE);
            Glide.with(mContext).load(PhotoUrl).into(img_busphoto);
        }
        popup_busphoto = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup_busphoto.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popup_busphoto.setBackgroundDrawable(cd);
        popup_busphoto.setAnimationStyle(R.style.mypopwindow_anim_style);
        popup_busphoto.setOutsideTouchable(true);
        img_close.setOnClickListener(v -> popup_busphoto.dismiss());

        popup_busphoto.showAtLocation(lv_routedetail, Gravity.CENTER, 0, 0);
    }

    private void initData() {
        tv_title.setText("");
        mRouteID = getIntent().getStringExtra("routeid");
        mStationID = getIntent().getStringExtra("stationid");
        isHaveSubRouteCombine = getIntent().getStringExtra("isHaveSubRouteCombine");

        mDirection = getIntent().getStringExtra("Direction");
        mStationName = getIntent().getStringExtra("StationName");

        List<RouteBean> allroute = new ArrayList<>();
        try {
            allroute = DbUtil.getInstance().getDbManager().findAll(RouteBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a route ID the route is found by name: the given name and each stored name both
        // lose their last character before comparing, so 'R12x' matches a stored 'R12y', and the
        // first match wins. Callers that pass no route ID must pass 'RouteName'.
        if (TextUtils.isEmpty(mRouteID)) {
            String mRouteName = getIntent().getStringExtra("RouteName");
            String routename = mRouteName.substring(0, mRouteName.length() - 1);
            for (int i = 0; allroute != null && i < allroute.size(); i++) {
                RouteBean item = allroute.get(i);
                String itemname = item.getRouteName().substring(0, item.getRouteName().length() - 1);
                if (itemname.equals(routename)) {
                    mRouteID = item.getRouteID();
                    break;
                }
            }
        }

        // Neither the extra nor the name lookup gave an ID, so the screen closes; the return stops
        // initData, but onCreate still runs initSharePopup afterwards.
        if (TextUtils.isEmpty(mRouteID)) {
            ToastUtils.showLong("线路数据不存在！");
            finish();
            return;
        }

        // Counts this opening of the route in the database on a background thread, independent of
        // the network requests below.
        new SaveOpenRecord().execute(mRouteID);

        // An empty flag is filled from the stored route list, with the last matching row winning;
        // the arrow stays hidden in that case even when the stored value is '1', while a title tap
        // still opens the dropdown if one is built. A non-empty value other than '1' also hides
        // the arrow.
        if (TextUtils.isEmpty(isHaveSubRouteCombine)) {
            iv_expand_more.setVisibility(View.GONE);
            if (allroute != null) {
                for (int i = 0; i < allroute.size(); i++) {
                    if (allroute.get(i).getRouteID().equals(mRouteID)) {
                        isHaveSubRouteCombine = allroute.get(i).getIsHaveSubRouteCombine();
                    }
                }
            }
        } else if (!"1".equals(isHaveSubRouteCombine)) {
            iv_expand_more.setVisibility(View.GONE);
        }

        getRouteStaData();
    }

    private void initEvent() {
        iv_left.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        iv_expand_more.setOnClickListener(this);
        iv_info.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_switch.setOnClickListener(this);
        ly_otherrouteinstation.setOnClickListener(this);
        ly_addfavorite.setOnClickListener(this);
        ly_remind.setOnClickListener(this);
        ly_share.setOnClickListener(this);
        // The timetable link is shown and made clickable only when the build enables timetables.
        if (MyConstants.TIME_TABLE_SHOW) {
            ll_moreschedule.setVisibility(View.VISIBLE);
            tv_moreschedule.setOnClickListener(this);
        } else {
            ll_moreschedule.setVisibility(View.GONE);
        }
        tv_more_bus.setOnClickListener(this);
        ly_livepicture.setOnClickListener(this);
        ll_video.setOnClickListener(this);

        // A tap on a different station moves the highlight and rechecks its favorite and reminder
        // state; a tap on the same station skips that but still re-requests its arrivals.
        lv_routedetail.setOnItemClickListener((parent, view, position, id) -> {
            if (segadapter.selectedindex != position) {
                segadapter.selectedindex = position;
                segadapter.notifyDataSetChanged();
                //判断收藏
                refreshStationFavoriteStatus();
                refreshArriveRemind();
            }
            refreshRealTimeInfoCurrentStation();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                popup_share.dismiss();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_expand_more:
                showSubRouteList();
                break;
            case R.id.iv_info:
                BusNewsListActivity.start(mContext, "0", mRouteID);
                break;
            case R.id.iv_right:
                // Finds the subroute entry that owns the current segment (the last one if several
                // match) and opens the map for that segment, centered on the highlighted station.
                RouteStaDataBean mRouteStaDataBean = null;
                for (int i = 0; i < routeStaInfo.size(); i++) {
                    if (routeStaInfo.get(i).getSegmentList().contains(currentseg)) {
                        mRouteStaDataBean = routeStaInfo.get(i);
                    }
                }
                StationInfo stationInfo = currentseg.getStationList().get(segadapter.selectedindex);
                RouteMapActivity.start(RouteInfoActivity.this, segadapter.mSegmentInfo, mRouteStaDataBean , stationInfo.getStationID(), stationInfo.getStationName());
                break;
            // Both live buttons need a bus chosen by loadBusInfo and return silently without one.
            case R.id.ll_video:
                if (mostRecentBus == null)
                    return;
                MapBusActivity.start(this, mostRecentBus.getBusName());
                break;
            case R.id.tv_switch:
                // Switches direction: within the subroute entry owning currentseg, an entry with
                // two or more segments flips between segments 0 and 1. The station with the same
                // name stays selected if the other direction has it, otherwise the station nearest
                // the user's location is picked. An entry with a single segment shows a toast and
                // keeps the current segment.
                for (int i = 0; i < routeStaInfo.size(); i++) {
                    if (routeStaInfo.get(i).getSegmentList().contains(currentseg)) {
                        if (routeStaInfo.get(i).getSegmentList().size() > 1) {
                            String currentstname = currentseg.getStationList().get(segadapter.selectedindex).getStationName();
                            if (routeStaInfo.get(i).getSegmentList().get(0) == currentseg) {
                                currentseg = routeStaInfo.get(i).getSegmentList().get(1);
                            } else {
                                currentseg = routeStaInfo.get(i).getSegmentList().get(0);
                            }
                            segadapter.mSegmentInfo = currentseg;

                            boolean flag = false;
                            for (int j = 0; j < currentseg.getStationList().size(); j++) {
                                StationInfo stset = currentseg.getStationList().get(j);
                                if (stset.getStationName().equals(currentstname)) {
                                    flag = true;
                                    segadapter.selectedindex = j;
                                    break;
                                }
                            }
                            //在另一段站点中没找到相同站点，使用距离原则
                            if (!flag) {
                                getMinDistanceStation();
                            }
                            segadapter.notifyDataSetChanged();
                            slideToSelectedPosition();
                        } else {
                            Toast.makeText(mContext, "该线路下只有一条单程！", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // mMoment, schadapter and tv_startstation stay null until the schedule popup
                // exists, so the catch lets switching work before any schedule is loaded.
                // Otherwise the schedule list and header are moved to the new direction with the
                // same up/down rule as initSchedulePopup.
                try {
                    if (mMoment.getSegupmID().equals(currentseg.getSegmentID())) {
                        if (mMoment.getSegupmList() != null) {
                            schadapter.mList = mMoment.getSegupmList();
                        } else {
                            schadapter.mList = new ArrayList<Segmoment>();
                        }
                    } else {
                        if (mMoment.getSegdownmList() != null) {
                            schadapter.mList = mMoment.getSegdownmList();
                        } else {
                            schadapter.mList = new ArrayList<Segmoment>();
                        }
                    }
                    tv_startstation.setText(String.format("始发站：%s", (currentseg.getStationList().get(0)).getStationName()));
                    schadapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The header, favorite and reminder icons and the real-time request all follow the
                // new segment and selection.
                setSegmentInfoShow();
                refreshStationFavoriteStatus();
                refreshArriveRemind();
                //更新信息
                refreshRealTimeInfoCurrentStation();
                break;
            case R.id.tv_moreschedule:
                ScheduleActivity.start(this, mRouteID, tv_title.getText().toString());
                break;
            case R.id.ly_livepicture:
                if (mostRecentBus == null)
                    return;
                // Requests the bus's photo URL and opens the photo popup with whatever URL comes
                // back; an empty one shows the placeholder.
                RequestUtil.getInstance().getBusPicture(mostRecentBus.getBusID(), url -> {
                    initBusPhotoPopup(url, mostRecentBus.getBusName());
                });

                break;
            case R.id.tv_more_bus:
                showMoreBus();
                break;
            case R.id.ly_otherrouteinstation:
                StationInfo mstation = segadapter.mSegmentInfo.getStationList().get(segadapter.selectedindex);
                StationInfoActivity.start(RouteInfoActivity.this, mstation);
                break;
            case R.id.ly_addfavorite:
                ClickableDelayUtil.getInstance().setView(ly_addfavorite);
                addFavorite();
                break;
            case R.id.ly_remind:
                addRemind();
                break;
            case R.id.ly_share:
                popup_share.showAtLocation(lv_routedetail, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_share_wx:
                shareThis(SHARE_MEDIA.WEIXIN);
                popup_share.dismiss();
                break;
            case R.id.iv_share_qq:
                shareThis(SHARE_MEDIA.QQ);
                popup_share.dismiss();
                break;
            case R.id.iv_share_wxcircle:
                shareThis(SHARE_MEDIA.WEIXIN_CIRCLE);
                popup_share.dismiss();
                break;
            case R.id.iv_share_sina:
                shareThis(SHARE_MEDIA.SINA);
                popup_share.dismiss();
                break;
            // Each star fills itself and all lower stars and clears the higher ones, then submits
            // that count: the third star shows three filled and sends 3.
            case R.id.iv_score1:
                iv_score1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                iv_score3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                iv_score4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                iv_score5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                submitScore(1);
                break;
            case R.id.iv_score2:
                iv_score1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                iv_score4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                iv_score5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                submitScore(2);
                break;
            case R.id.iv_score3:
                iv_score1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                iv_score5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                submitScore(3);
                break;
            case R.id.iv_score4:
                iv_score1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
                submitScore(4);
                break;
            case R.id.iv_score5:
                iv_score1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                iv_score5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
                submitScore(5);
                break;
            // The title opens the dropdown only for combined routes, and showSubRouteList also
            // returns when no dropdown was built.
            case R.id.tv_title:
                if ("1".equals(isHaveSubRouteCombine)) {
                    showSubRouteList();
                }
                break;


        }
    }

    /**
     * Lazy load: the first tap fetches the schedule, builds the popup and calls itself again to
     * show it. A null reply leaves mMoment and the popup unset, so the next tap tries again; later
     * taps reuse the built popup.
     */
    private void showMoreBus() {

        if (mMoment == null || popup_schedule == null) {
            RequestUtil.getInstance().getMomentSchedule(mRouteID, mlinemoment -> {
                if (mlinemoment != null) {
                    mMoment = mlinemoment;
                    initSchedulePopup();
                    showMoreBus();
                }
            });
        } else {
            popup_schedule.showAtLocation(lv_routedetail, Gravity.CENTER, 0, 0);
        }
    }

    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_expand_more = (ImageView) findViewById(R.id.iv_expand_more);
        iv_info = (ImageView) findViewById(R.id.iv_info);
        iv_right = (ImageView) findViewById(R.id.iv_right);

        tv_switch = (TextView) findViewById(R.id.tv_switch);

        ly_livepicture = (LinearLayout) findViewById(R.id.ly_livepicture);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        ly_temperature = (LinearLayout) findViewById(R.id.ly_temperature);
        ly_peopledensity = (LinearLayout) findViewById(R.id.ly_peopledensity);
        ll_moreschedule = (LinearLayout) findViewById(R.id.ll_moreschedule);
        tv_moreschedule = (TextView) findViewById(R.id.tv_moreschedule);
        ll_more_bus = (LinearLayout) findViewById(R.id.ll_more_bus);
        tv_more_bus = (TextView) findViewById(R.id.tv_more_bus);

        ly_otherrouteinstation = (LinearLayout) findViewById(R.id.ly_otherrouteinstation);
        ly_addfavorite = (LinearLayout) findViewById(R.id.ly_addfavorite);
        ly_remind = (LinearLayout) findViewById(R.id.ly_remind);
        ly_share = (LinearLayout) findViewById(R.id.ly_share);

        ly_loading = (RelativeLayout) findViewById(R.id.ly_loading);

        tv_station_from_to = (TextView) findViewById(R.id.tv_station_from_to);
        tv_info = (TextView) findViewById(R.id.tv_info);

        tv_bus_name = (TextView) findViewById(R.id.tv_bus_name);
        tv_nextnum = (TextView) findViewById(R.id.tv_nextnum);
        tv_nextbustime = (TextView) findViewById(R.id.tv_nextbustime);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_density = (TextView) findViewById(R.id.tv_density);

        tv_nextbynextnum = (TextView) findViewById(R.id.tv_nextbynextnum);
        tv_nextinfotitle = (TextView) findViewById(R.id.tv_nextinfotitle);

        tv_next_bottom = (TextView) findViewById(R.id.tv_next_bottom);
        tv_nextdistance = (TextView) findViewById(R.id.tv_nextdistance);
        tv_second_bustime = (TextView) findViewById(R.id.tv_second_bustime);
        tv_second_distance = (TextView) findViewById(R.id.tv_second_distance);

        lv_routedetail = (ListView) findViewById(R.id.lv_routedetail);

        img_hourglass_1 = (ImageView) findViewById(R.id.img_hourglass_1);

        img_temperature = (ImageView) findViewById(R.id.img_temperature);
        img_temperatureprocess = (ImageView) findViewById(R.id.img_temperatureprocess);
        img_density = (ImageView) findViewById(R.id.img_density);
        img_densityprocess = (ImageView) findViewById(R.id.img_densityprocess);

        img_favorite = (ImageView) findViewById(R.id.img_favorite);
        img_alert = (ImageView) findViewById(R.id.img_alert);

        img_jump = (ImageView) findViewById(R.id.img_jump);
        v_shadow = (View) findViewById(R.id.v_shadow);

        // The loading overlay is shown and the map button hidden until the handler sees the first
        // station data.
        ly_loading.setVisibility(View.VISIBLE);

        iv_right.setVisibility(View.GONE);
        iv_right.setImageDrawable(mContext.getResources().getDrawable(R.drawable.map_mode));
        // Each feature flag in MyConstants hides its panel; the time and distance flags hide both
        // the nearest-bus and second-bus fields together.
        if (!MyConstants.BUS_PIC_SHOW) {
            ly_livepicture.setVisibility(View.GONE);
        }
        if (!MyConstants.BUS_VIDEO_SHOW) {
            ll_video.setVisibility(View.GONE);
        }
        if (!MyConstants.ESTIMATE_TIME_SHOW) {
            tv_nextbustime.setVisibility(View.GONE);
            tv_second_bustime.setVisibility(View.GONE);
        }
        if (!MyConstants.ESTIMATE_DISTANCE_SHOW) {
            tv_nextdistance.setVisibility(View.GONE);
            tv_second_distance.setVisibility(View.GONE);
        }
        if (!MyConstants.TEMPREATURE_SHOW) {
            ly_temperature.setVisibility(View.GONE);
        }
        if (!MyConstants.DENSITY_SHOW) {
            ly_peopledensity.setVisibility(View.GONE);
        }


    }

    /**
     * Both rotations keep their end state through setFillAfter, so the arrow stays turned while
     * the dropdown is open. The jump and shadow animations start at once and run until the
     * handler's first station-data message cancels them.
     */
    private void initAnimation() {
        LinearInterpolator interpolator = new LinearInterpolator();
        AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        rotate_0to180 = AnimationUtils.loadAnimation(this, R.anim.rotate_180);
        rotate_0to180.setInterpolator(interpolator);
        rotate_0to180.setFillAfter(true);

        rotate_180to360 = AnimationUtils.loadAnimation(this, R.anim.rotate_180to360);
        rotate_180to360.setInterpolator(interpolator);
        rotate_180to360.setFillAfter(true);

        translate_jump = AnimationUtils.loadAnimation(this, R.anim.translate_jump);
        translate_jump.setInterpolator(accelerateDecelerateInterpolator);

        translate_scale = AnimationUtils.loadAnimation(this, R.anim.translate_scale);
        translate_scale.setInterpolator(accelerateDecelerateInterpolator);

        img_jump.startAnimation(translate_jump);
        v_shadow.startAnimation(translate_scale);

    }

    private void showSubRouteList() {
        // The popup exists once the route data with several entries has loaded.
        if (popup_subroute == null) return;
        // The flag is flipped before the popup is dismissed, so the dismiss listener sees false
        // and does not play the closing rotation a second time.
        if (isSubrouteExplanded) {
            isSubrouteExplanded = false;
            iv_expand_more.startAnimation(rotate_180to360);
        } else {
            isSubrouteExplanded = true;
            iv_expand_more.startAnimation(rotate_0to180);
        }
        if (popup_subroute.isShowing()) {
            popup_subroute.dismiss();
        } else {
            popup_subroute.showAsDropDown(tv_title);
        }
    }

    /**
     * Toggles a reminder for the highlighted route and station: an existing row is deleted,
     * otherwise one is saved with the station count from preferences and whether the route is
     * combined. The route ID comes from getCurrentRouteStation, so '全部' on a combined route stores
     * the first subroute's ID.
     */
    private void addRemind() {
        MyRouteStation myRouteStation = getCurrentRouteStation();
        if (myRouteStation == null) {
            ToastUtil.shortToast("添加提醒失败");
            return;
        }
        try {
            List list = DbUtil.getInstance().getDbManager().selector(ArriveRemind.class)
                    .where("RouteID", "=", myRouteStation.getRouteid())
                    .and("StationID", "=", myRouteStation.getSta().getStationID())
                    .findAll();
            // A null or empty query result both lead to saving a new row; when several rows match,
            // only the first is deleted.
            if (null != list) {
                if (list.size() > 0) {
                    DbUtil.getInstance().getDbManager().delete(list.get(0));
                } else {
                    ArriveRemind newRemind = new ArriveRemind();
                    newRemind.setRouteID(myRouteStation.getRouteid());
                    newRemind.setRouteName(myRouteStation.getRoutename());
                    newRemind.setStationID(myRouteStation.getSta().getStationID());
                    newRemind.setStationName(myRouteStation.getSta().getStationName());
                    newRemind.setNextNum(SharedPreferenceUtil.getInstance().getRemindStationNum());
                    if ("1".equals(isHaveSubRouteCombine)) {
                        newRemind.setIsCombine(true);
                    } else {
                        newRemind.setIsCombine(false);
                    }
                    DbUtil.getInstance().getDbManager().save(newRemind);
                }
            } else {
                ArriveRemind newRemind = new ArriveRemind();
                newRemind.setRouteID(myRouteStation.getRouteid());
                newRemind.setRouteName(myRouteStation.getRoutename());
                newRemind.setStationID(myRouteStation.getSta().getStationID());
                newRemind.setStationName(myRouteStation.getSta().getStationName());
                newRemind.setNextNum(SharedPreferenceUtil.getInstance().getRemindStationNum());
                newRemind.setIsCombine("1".equals(isHaveSubRouteCombine));
                DbUtil.getInstance().getDbManager().save(newRemind);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a database error, so the icon is reread from what the database now
        // holds.
        refreshArriveRemind();
    }

    /**
     * Same toggle as addRemind for favorites, keyed by route ID and station ID; the change message
     * goes out only when the save or delete did not throw.
     */
    private void addFavorite() {
        MyRouteStation myRouteStation = getCurrentRouteStation();
        if (myRouteStation == null) {
            ToastUtil.shortToast("添加收藏失败");
            return;
        }

        FavoriteStation fav = FavoriteHelper.getFavoriteStation(myRouteStation.getRouteid(), myRouteStation.getSta().getStationID());
        try {
            if (fav != null) {
                DbUtil.getInstance().getDbManager().delete(fav);
            } else {
                FavoriteStation newFav = new FavoriteStation();
                newFav.setRouteID(myRouteStation.getRouteid());
                newFav.setRouteName(myRouteStation.getRoutename());
                newFav.setStationID(myRouteStation.getSta().getStationID());
                newFav.setStationName(myRouteStation.getSta().getStationName());
                DbUtil.getInstance().getDbManager().save(newFav);
            }
            MessageManager.getInstance().sendMessege(MessageManager.FAVORITE_CHANGED_DETAIL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshStationFavoriteStatus();
    }

    /**
     * 获取线路的路段、站点信息
     */
    private void getRouteStaData() {
        // The callback does all setup that needs station data; a null reply does nothing, so the
        // loading overlay then stays on screen.
        RequestUtil.getInstance().getRouteStationData(mRouteID, mroutesta -> {
            if (mroutesta != null) {
                routeStaInfo = mroutesta;
                //通知已获取到站点列表数据
                mHandler.sendEmptyMessage(111);

                // The loading message has already been sent before this check; only the first
                // subroute's segment list is checked, and an empty one closes the screen.
                List<SegmentBean> segmentBeans = routeStaInfo.get(0).getSegmentList();
                if (segmentBeans == null || segmentBeans.size() == 0) {
                    Toast.makeText(mContext, "该线路数据错误无法查询！", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // Choosing the start segment: a station ID picks the first segment that contains
                // it, otherwise the direction picks one. If the station ID matches no segment, seg
                // stays null and loadSubRoute falls back to the first subroute's first segment.
                if (!TextUtils.isEmpty(mStationID) || !TextUtils.isEmpty(mDirection)) {
                    SegmentBean seg = null;
                    if (!TextUtils.isEmpty(mStationID)) {
                        for (int i = 0; i < segmentBeans.size(); i++) {
                            List<StationInfo> stationInfos = segmentBeans.get(i).getStationList();
                            for (int j = 0; j < stationInfos.size(); j++) {
                                if (stationInfos.get(j).getStationID().equals(mStationID)) {
                                    seg = segmentBeans.get(i);
                                    break;
                                }
                            }
                            if (seg != null) {
                                break;
                            }
                        }

                    } else if (!TextUtils.isEmpty(mDirection)) {
                        // The direction is 'start--end', so 'A--B' gives start A and end B; a
                        // segment matches when its first station is named A or its last is named
                        // B, in list order. Without a match the first segment is used and the
                        // station name is not searched.
                        String StartStationName = mDirection.split("--")[0];
                        String EndStationName = mDirection.split("--")[1];
                        for (int i = 0; i < segmentBeans.size(); i++) {
                            List<StationInfo> stationInfos = segmentBeans.get(i).getStationList();
                            if (stationInfos.get(0).getStationName().equals(StartStationName)) {
                                seg = segmentBeans.get(i);
                                break;
                            } else if (stationInfos.get(stationInfos.size() - 1).getStationName().equals(EndStationName)) {
                                seg = segmentBeans.get(i);
                                break;
                            }
                        }

                        if (seg == null) {
                            seg = segmentBeans.get(0);
                        } else {
                            // In the matched segment, the first station named mStationName
                            // supplies mStationID, which loadSubRoute then highlights on the first
                            // load.
                            List<StationInfo> stationInfos = seg.getStationList();
                            for (int j = 0; j < stationInfos.size(); j++) {
                                StationInfo stationInfo = stationInfos.get(j);
                                if (stationInfo.getStationName().equals(mStationName)) {
                                    mStationID = stationInfo.getStationID();
                                    break;
                                }
                            }
                        }
                    }

                    currentseg = seg;

                } else {
                    //默认加载第一个路段数据
                    currentseg = segmentBeans.get(0);
                }

                // The dropdown is built only for several subroutes, with '全部' checked at the top;
                // with a single entry popup_subroute stays null and titlelist stays empty.
                if (routeStaInfo.size() > 1) {
                    SubRouteTitle srt0 = new SubRouteTitle();
                    srt0.setChecked(true);
                    srt0.setRouteID(mRouteID);
                    srt0.setRouteName("全部");
                    titlelist.add(srt0);

                    for (int i = 0; i < routeStaInfo.size(); i++) {
                        SubRouteTitle srt1 = new SubRouteTitle();
                        srt1.setChecked(false);
                        srt1.setRouteID(routeStaInfo.get(i).getRouteID());
                        srt1.setRouteName(routeStaInfo.get(i).getRouteName());
                        titlelist.add(srt1);
                    }
                    titlebarAdapter = new TitleBarSubRouteAdapter(mContext, titlelist);

                    View view = View.inflate(RouteInfoActivity.this, R.layout.popup_subroutedropdown, null);
                    ListView lv_subroute = (ListView) view.findViewById(R.id.lv_subroute);
                    lv_subroute.setAdapter(titlebarAdapter);
                    popup_subroute = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    popup_subroute.setFocusable(true);
                    ColorDrawable cd = new ColorDrawable(0xb0000000);
                    popup_subroute.setBackgroundDrawable(cd);
                    popup_subroute.setAnimationStyle(R.style.mypopwindow_anim_style);
                    popup_subroute.setOutsideTouchable(true);

                    view.setOnClickListener(v -> {
                        popup_subroute.dismiss();
                    });
                    // Turns the arrow back when the popup closes by an outside tap or a row pick,
                    // which do not pass through showSubRouteList.
                    popup_subroute.setOnDismissListener(() -> {
                        if (isSubrouteExplanded) {
                            isSubrouteExplanded = false;
                            iv_expand_more.startAnimation(rotate_180to360);
                        }
                    });

                    // Checks only the tapped row, then loads that position with the
                    // position-to-index rule of loadSubRoute before closing the popup.
                    lv_subroute.setOnItemClickListener((parent, view1, position, id) -> {
                        for (int i = 0; i < titlelist.size(); i++) {
                            if (i == position) {
                                titlelist.get(i).setChecked(true);
                            } else {
                                titlelist.get(i).setChecked(false);
                            }
                        }
                        titlebarAdapter.notifyDataSetChanged();
                        loadSubRoute(position);
                        popup_subroute.dismiss();
                    });
                }
                // On this first call position 0 keeps the segment chosen above, or takes the first
                // subroute's first segment when none was chosen.
                loadSubRoute(0);


                // loadSubRoute built the adapter while staRealtimeinfo was still null; this empty
                // placeholder gives the adapter and loadBusInfo a list with no buses, so the
                // panels show '--' until a real reply arrives.
                StationRealTimeInfo noinfo = new StationRealTimeInfo();
                noinfo.setRealtimeInfoList(new ArrayList<>());
                noinfo.setLastTime("");
                staRealtimeinfo = noinfo;
                segadapter.mRealtimeInfo = noinfo;

                loadBusInfo();
                segadapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取当前线路、站点到站信息
     */
    private void getRealTimeInfo(String routeid, String stationid, String allcombine) {
        // allcombine is '1' only for the '全部' view of a combined route. A null or empty reply
        // keeps the previous data on screen; otherwise only the first station entry of the reply
        // is used.
        RequestUtil.getInstance().getRealTimeInfoAll(routeid, stationid, allcombine, mstalist -> {
            if (mstalist != null && mstalist.size() != 0) {
                StationRealTimeInfo mrealinfo = mstalist.get(0);
                staRealtimeinfo = mrealinfo;
                segadapter.mRealtimeInfo = mrealinfo;

                loadBusInfo();
                segadapter.notifyDataSetChanged();
            }
        });

    }

    //加载子线路路段信息
    private void loadSubRoute(int i) {
        // The subroute list puts "全部" at position 0 ahead of the routeStaInfo entries, so position
        // i maps to routeStaInfo index i - 1. Position 0 uses the first entry. The first load keeps
        // the segment chosen from the station or direction passed in; a pick takes the entry's first.
        if (currentseg == null || !isFirstLoad) {
            if (i == 0) {
                currentseg = routeStaInfo.get(0).getSegmentList().get(0);
            } else {
                currentseg = routeStaInfo.get(i - 1).getSegmentList().get(0);
            }
        }
        // Set before the refresh calls below, which read it to choose the route ID.
        SubRouteindex = i;
        setSegmentInfoShow();
        if ("1".equals(isHaveSubRouteCombine)) {
            if (i == 0) {
                tv_title.setText(String.format("%s(全部)", routeStaInfo.get(0).getRouteName()));
            } else {
                tv_title.setText(routeStaInfo.get(i - 1).getRouteName());
            }
        } else {
            tv_title.setText(routeStaInfo.get(0).getRouteName());
        }

        // The adapter is created once; later calls repoint it at the new segment and reset the
        // highlight to the first station before the selection is worked out again.
        if (segadapter == null) {
            segadapter = new SegmentStationAdapter(currentseg, staRealtimeinfo);
            lv_routedetail.setAdapter(segadapter);
        } else {
            segadapter.mSegmentInfo = currentseg;
            segadapter.selectedindex = 0;
            segadapter.notifyDataSetChanged();
        }

        //选中站点检测
        if (isFirstLoad && mStationID != null && !mStationID.equals("")) {
            // On the first load with a station ID, the last station whose ID matches is
            // highlighted, and index 0 stays when none matches; any other call highlights the
            // station nearest the user.
            for (int j = 0; j < currentseg.getStationList().size(); j++) {
                if (currentseg.getStationList().get(j).getStationID().equals(mStationID)) {
                    segadapter.selectedindex = j;
                }
            }
        } else {
            getMinDistanceStation();
        }
        segadapter.notifyDataSetChanged();
        slideToSelectedPosition();

        //判断收藏
        refreshStationFavoriteStatus();
        refreshArriveRemind();

        // The highlighted station drives the first real-time request, with the same route choice
        // as refreshRealTimeInfoCurrentStation.
        String stationid = currentseg.getStationList().get(segadapter.selectedindex).getStationID();
        if ("1".equals(isHaveSubRouteCombine)) {
            if (SubRouteindex == 0) {
                getRealTimeInfo(routeStaInfo.get(0).getRouteID(), stationid, "1");
            } else {
                getRealTimeInfo(routeStaInfo.get(SubRouteindex - 1).getRouteID(), stationid, "0");
            }
        } else {
            getRealTimeInfo(routeStaInfo.get(0).getRouteID(), stationid, "0");
        }

        // Each call starts one more RefreshBusThread cycle; its first run happens on this new
        // thread and later runs come through the handler every ten seconds.
        new Thread(new RefreshBusThread()).start();  //开启或刷新公交车信息

        // Cleared last, so every step above still sees the first-load state.
        isFirstLoad = false;
    }

    private void setSegmentInfoShow() {
        if (currentseg == null) {
            return;
        }

        String SegmentInfoStr = "";

        int stnum = currentseg.getStationList().size();
        tv_station_from_to.setText(String.format("%s → %s", currentseg.getStationList().get(0).getStationName(),
                currentseg.getStationList().get(stnum - 1).getStationName()));

        // A time keeps the part after its first space when there is one, then at most five
        // characters: '06:30:00' becomes '06:30', and 'x 21:05:00' becomes '21:05'.
        String ft = currentseg.getFirstTime();
        ft = ft.split(" ").length > 1 ? ft.split(" ")[1] : ft.split(" ")[0];
        if (ft.length() > 5) {
            ft = ft.substring(0, 5);
        }

        String lt = currentseg.getLastTime();
        lt = lt.split(" ").length > 1 ? lt.split(" ")[1] : lt.split(" ")[0];
        if (lt.length() > 5) {
            lt = lt.substring(0, 5);
        }
        SegmentInfoStr = SegmentInfoStr + String.format("首 %s\t\t\t末 %s", ft, lt);

        // The price is appended only when CustomConfig enables it, separated by tab characters
        // like the two times.
        CustomConfig config = new CustomConfig();
        if (config.isShowRoutePrice()) {
            SegmentInfoStr += String.format("\t\t\t票价 %s", SystemUtil.getPriceText(currentseg.getRoutePrice()));
        }
        tv_info.setText(SegmentInfoStr);
    }

    /**
     * Returns the last entry whose first forecast text contains '预计', or null when none does;
     * loadBusInfo calls it only after checking the list is not null.
     */
    private RealTimeInfo getExpectedBus(){
        RealTimeInfo ret = null;
        for (RealTimeInfo realTimeInfo : staRealtimeinfo.getRealtimeInfoList()) {
            if (realTimeInfo.getForeCastInfo1().contains("预计")) {
                ret = realTimeInfo;
            }
        }

        return ret;
    }

    private void loadBusInfo() {
        mostRecentBus = null;
        secondRecentBus = null;
        if (staRealtimeinfo.getRealtimeInfoList() != null) {
            for (RealTimeInfo mri : staRealtimeinfo.getRealtimeInfoList()) {
                // Ranks buses by stations away, skipping counts of zero or less and forecast-only
                // entries. For counts 3, 1, 5 in order: 3 becomes nearest, 1 pushes 3 to second, 5
                // beats neither, leaving nearest 1 and second 3. A count equal to the nearest goes
                // to second when it beats the current second.
                if (mri.getSpaceNum() > 0 && !mri.getForeCastInfo1().contains("预计")) {
                    if (mostRecentBus == null) {
                        mostRecentBus = mri;
                    } else {
                        if (mri.getSpaceNum() < mostRecentBus.getSpaceNum()) {
                            secondRecentBus = mostRecentBus;
                            mostRecentBus = mri;
                        } else if (secondRecentBus == null || mri.getSpaceNum() < secondRecentBus.getSpaceNum()) {
                            secondRecentBus = mri;
                        }
                    }
                }
            }

            // The adapter marks the nearest counted bus's station, and an empty ID clears the
            // mark; a forecast-only bus chosen below is not marked.
            if (mostRecentBus != null) {
                segadapter.setMostRecentBus(mostRecentBus.getStationID());
            } else {
                segadapter.setMostRecentBus("");
            }

            // A forecast-only entry fills the nearest slot when no counted bus exists, or the
            // second slot when only one counted bus exists.
            if (mostRecentBus == null) {
                mostRecentBus = getExpectedBus();
            } else {
                if (secondRecentBus == null) {
                    secondRecentBus = getExpectedBus();
                }
            }
        }

        if (mostRecentBus != null) {
            tv_bus_name.setText(mostRecentBus.getBusName());
            // A forecast-only bus puts its forecast text in the title instead of '下一辆'.
            if (mostRecentBus.getForeCastInfo1().contains("预计")) {
                tv_nextinfotitle.setText(mostRecentBus.getForeCastInfo1());
            } else {
                tv_nextinfotitle.setText("下一辆");
            }

            // Two stations or fewer away turns the hourglass and the count and time text orange;
            // farther buses use the blue hourglass and black text.
            if (mostRecentBus.getSpaceNum() <= 2) {
                img_hourglass_1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hourglass_orange));
                tv_nextnum.setTextColor(getResources().getColor(R.color.text_orange));
                tv_nextbustime.setTextColor(getResources().getColor(R.color.text_orange));
            } else {
                img_hourglass_1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hourglass_blue));
                tv_nextnum.setTextColor(Color.BLACK);
                tv_nextbustime.setTextColor(Color.BLACK);
            }
            tv_nextnum.setText(String.format(Locale.getDefault(), "%d站", mostRecentBus.getSpaceNum()));

            try {
                // Distance is cut to whole meters: under 10 shows nothing, under 1000 shows
                // meters, else kilometers with integer division first, so 1234 becomes 12 and then
                // '1.2km', while 999 shows '999m'. A value that is not a number shows nothing.
                int dis = (int) Double.parseDouble(mostRecentBus.getDistance());
                if (dis >= 10) {
                    if (dis >= 1000) {
                        tv_nextdistance.setText(String.format(Locale.getDefault(), "%.1fkm", dis / 100 / 10.0f));
                    } else {
                        tv_nextdistance.setText(String.format(Locale.getDefault(), "%dm", dis));
                    }
                } else {
                    tv_nextdistance.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                tv_nextdistance.setText("");
            }
            // A run time of 0 or -1 shows '--' instead of minutes.
            if (mostRecentBus.getRunTime() == 0 || mostRecentBus.getRunTime() == -1) {
                tv_nextbustime.setText("--");
            } else {
                tv_nextbustime.setText(String.format(Locale.getDefault(), "%d分", mostRecentBus.getRunTime()));
            }
            //温度显示设置
            setTemperature(mostRecentBus.getTemperature(), tv_temperature, img_temperature, img_temperatureprocess);
            //拥挤度显示设置  1 宽敞、2 舒适、3 拥挤
            setDensity(mostRecentBus.getAreaCongLevel(), tv_density, img_density, img_densityprocess);
        } else {
            // With no bus, the title is chosen from the reply's last time: its last
            // space-separated token is placed on today's date and compared with now, so '22:30:00'
            // earlier than the current time gives '运营结束'. A token not in HH:mm:ss form falls back
            // to '下一辆'.
            String lt = staRealtimeinfo.getLastTime();
            String[] arr = lt.split(" ");
            try {
                lt = arr[arr.length - 1];
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String ldate = simpleDateFormat.format(date);
                lt = ldate + " " + lt;
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date dt = simpleDateFormat2.parse(lt);
                if (dt.before(date)) {
                    tv_nextinfotitle.setText("运营结束");
                } else {
                    tv_nextinfotitle.setText("下一辆");
                }
            } catch (Exception e) {
                e.printStackTrace();
                tv_nextinfotitle.setText("下一辆");
            }

            tv_bus_name.setText("--");
            tv_nextnum.setText("--");
            tv_nextbustime.setText("--");
            tv_nextdistance.setText("");
            tv_temperature.setText("--");
            tv_density.setText("--");
        }

        // The second bus uses the same distance and run-time rules; its kilometer text comes from
        // the float's own string form, so 12345 m gives '12.3km'.
        if (secondRecentBus != null) {
            tv_nextbynextnum.setText(String.format(Locale.getDefault(), "%d站", secondRecentBus.getSpaceNum()));
            String disstr = "";
            try {
                int dis = (int) Double.parseDouble(secondRecentBus.getDistance());
                if (dis >= 10) {
                    if (dis >= 1000) {
                        disstr = String.format("%skm", dis / 100 / 10.0f);
                    } else {
                        disstr = String.format(Locale.getDefault(), "%dm", dis);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String bustime = "--";
            if (secondRecentBus.getRunTime() != 0 && secondRecentBus.getRunTime() != -1) {
                bustime = String.format(Locale.getDefault(), "%d分", secondRecentBus.getRunTime());
            }
            tv_second_bustime.setText(bustime);
            tv_second_distance.setText(disstr);
        } else {
            tv_nextbynextnum.setText("--");
            tv_second_bustime.setText("--");
            tv_second_distance.setText("");
        }
    }

    /**
     * -1 marks a missing reading: a parse failure keeps it, and a reading of exactly -1 is shown
     * the same way. Other readings get two decimals, e.g. '23.456' shows '23.46℃', and at or above
     * MyConstants.HIGHTEM switch to the high icons.
     */
    private void setTemperature(String temperature, TextView textView, ImageView img_temperature, ImageView img_temperatureprocess) {
        double degrees = -1;
        try {
            degrees = Double.parseDouble(temperature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == -1) {
            textView.setText("--℃");
            img_temperature.setImageDrawable(mContext.getResources().getDrawable(R.drawable.temperature_normal));
            img_temperatureprocess.setImageDrawable(mContext.getResources().getDrawable(R.drawable.process_normal));
        } else {
            DecimalFormat fnum = new DecimalFormat("#.00");
            textView.setText(String.format("%s℃", fnum.format(degrees)));
            if (degrees >= MyConstants.HIGHTEM) {
                img_temperature.setImageDrawable(mContext.getResources().getDrawable(R.drawable.temperature_high));
                img_temperatureprocess.setImageDrawable(mContext.getResources().getDrawable(R.drawable.process_high));
            } else {
                img_temperature.setImageDrawable(mContext.getResources().getDrawable(R.drawable.temperature_normal));
                img_temperatureprocess.setImageDrawable(mContext.getResources().getDrawable(R.drawable.process_normal));
            }
        }
    }

    /**
     * Appending '' turns a null level into the text 'null', which falls to the default case like
     * any value other than '1', '2' or '3'.
     */
    private void setDensity(String densitylevel, TextView tv_density, ImageView img_density, ImageView img_densityprocess) {
        switch (densitylevel + "") {
            case "1"://宽敞
                tv_density.setText("宽敞");
                img_density.setImageDrawable(mContext.getResources().getDrawable(R.drawable.density_low));
                img_densityprocess.setImageDrawable(mContext.getResources().getDrawable(R.drawable.process_normal));
                break;
            case "2"://舒适
                tv_density.setText("舒适");
                img_density.setImageDrawable(mContext.getResources().getDrawable(R.drawable.density_middle));
                img_densityprocess.setImageDrawable(mContext.getResources().getDrawable(R.drawable.process_normal));
                break;
            case "3"://拥挤
                tv_density.setText("拥挤");
                img_density.setImageDrawable(mContext.getResources().getDrawable(R.drawable.density_high));
                img_densityprocess.setImageDrawable(mContext.getResources().getDrawable(R.drawable.process_high));
                break;
            default:
                tv_density.setText("--");
                img_density.setImageDrawable(mContext.getResources().getDrawable(R.drawable.density_low));
                img_densityprocess.setImageDrawable(mContext.getResources().getDrawable(R.drawable.process_normal));
                break;
        }
    }

    /**
     * For a combined route at '全部', the first subroute's ID is sent with allcombine '1'; other
     * cases send the chosen subroute's ID, or the first entry's for single routes, with '0'. Needs
     * segadapter and currentseg, which loadSubRoute sets before any caller can run.
     */
    private void refreshRealTimeInfoCurrentStation() {
        String stationid = currentseg.getStationList().get(segadapter.selectedindex).getStationID();
        if ("1".equals(isHaveSubRouteCombine)) {
            if (SubRouteindex == 0) {
                getRealTimeInfo(routeStaInfo.get(0).getRouteID(), stationid, "1");
            } else {
                getRealTimeInfo(routeStaInfo.get(SubRouteindex - 1).getRouteID(), stationid, "0");
            }
        } else {
            getRealTimeInfo(routeStaInfo.get(0).getRouteID(), stationid, "0");
        }
    }

    /**
     * The first station seeds the minimum and only strictly smaller distances replace it, so ties
     * keep the earlier station and an empty list leaves index 0. Callers must notify the adapter
     * afterwards.
     */
    private void getMinDistanceStation() {
        int selected = 0;
        double smalldist = 0;
        for (int j = 0; j < currentseg.getStationList().size(); j++) {
            double dis = MapHelper.GetDistance(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude(),
                    currentseg.getStationList().get(j).getStationPostion().getLatitude(),
                    currentseg.getStationList().get(j).getStationPostion().getLongitude());
            if (j == 0) {
                smalldist = dis;
            } else if (dis < smalldist) {
                smalldist = dis;
                selected = j;
            }
        }
        segadapter.selectedindex = selected;
    }

    /**
     * setSelection jumps to the station, then the smooth scroll settles it a third of the screen
     * height below the list's top over 500 ms.
     */
    private void slideToSelectedPosition() {
        lv_routedetail.requestFocus();
        lv_routedetail.setSelection(segadapter.selectedindex);
        int toppostition = getWindowManager().getDefaultDisplay().getHeight() / 3;
        lv_routedetail.smoothScrollToPositionFromTop(segadapter.selectedindex, toppostition, 500);
    }

    /**
     * The route ID follows the same subroute rule as getCurrentRouteStation, so the icon matches
     * the row that addFavorite toggles.
     */
    private void refreshStationFavoriteStatus() {
        String rid = "";
        if ("1".equals(isHaveSubRouteCombine)) {
            if (SubRouteindex == 0) {
                rid = routeStaInfo.get(0).getRouteID();
            } else {
                rid = routeStaInfo.get(SubRouteindex - 1).getRouteID();
            }
        } else {
            rid = routeStaInfo.get(0).getRouteID();
        }
        boolean favority = FavoriteHelper.isFavorityRouteStation(rid, currentseg.getStationList().get(segadapter.selectedindex).getStationID());
        if (favority) {
            img_favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_favorite_selected));
        } else {
            img_favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_favorite_normal));
        }
    }

    /**
     * Same route choice as refreshStationFavoriteStatus; a database error leaves the icon as it
     * was.
     */
    private void refreshArriveRemind() {
        String rid = "";
        if ("1".equals(isHaveSubRouteCombine)) {
            if (SubRouteindex == 0) {
                rid = routeStaInfo.get(0).getRouteID();
            } else {
                rid = routeStaInfo.get(SubRouteindex - 1).getRouteID();
            }
        } else {
            rid = routeStaInfo.get(0).getRouteID();
        }

        StationInfo stationInfo = currentseg.getStationList().get(segadapter.selectedindex);

        try {

            List list = DbUtil.getInstance().getDbManager().selector(ArriveRemind.class)
                    .where("RouteID", "=", rid)
                    .and("StationID", "=", stationInfo.getStationID())
                    .findAll();
            if (list != null) {
                if (list.size() > 0) {
                    img_alert.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_alert_selected));
                } else {
                    img_alert.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_alert_normal));
                }
            } else {
                img_alert.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_alert_normal));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a screenshot of this screen, compressed by scaling, to the chosen target; the share
     * URL only gates the feature and is not attached to the share.
     */
    private void shareThis(SHARE_MEDIA share_media) {
        if (TextUtils.isEmpty(MyConstants.AppShareUrl)) {
            ToastUtils.showLong("正在开发中！");
            return;
        }

        String appname = AppUtils.getAppName();
        Bitmap bmp = ScreenUtils.screenShot((Activity) mContext, true);
        UMImage umImage = new UMImage(mContext, bmp);//图片分享
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction((Activity) mContext).setPlatform(share_media)
                .setCallback(umShareListener)
                .withMedia(umImage)
                .share();
    }

    /**
     * Only failure and cancel give the user feedback; start and success are silent.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(mContext, "分享失败！" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(mContext, "分享已取消！", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share library so its callbacks reach umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share library's hold on this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }


    /**
     * Returns null before any segment is chosen. On a combined route, position 0 maps to the first
     * subroute and n to routeStaInfo.get(n - 1); single routes use the first entry.
     */
    private MyRouteStation getCurrentRouteStation() {
        if (currentseg == null) {
            return null;
        }
        StationInfo stationInfo = currentseg.getStationList().get(segadapter.selectedindex);
        String rid = "";
        String rname = "";
        if ("1".equals(isHaveSubRouteCombine)) {
            if (SubRouteindex == 0) {
                rid = routeStaInfo.get(0).getRouteID();
                rname = routeStaInfo.get(0).getRouteName();
            } else {
                rid = routeStaInfo.get(SubRouteindex - 1).getRouteID();
                rname = routeStaInfo.get(SubRouteindex - 1).getRouteName();
            }
        } else {
            rid = routeStaInfo.get(0).getRouteID();
            rname = routeStaInfo.get(0).getRouteName();
        }

        return new MyRouteStation(rid, rname, stationInfo);
    }

    /**
     * Holder that carries route ID, route name and station together from getCurrentRouteStation to
     * addRemind and addFavorite.
     */
    private class MyRouteStation {

        private String routeid;
        private String routename;
        private StationInfo sta;

        public MyRouteStation(String routeid, String routename, StationInfo sta) {
            this.routeid = routeid;
            this.routename = routename;
            this.sta = sta;
        }

        public String getRouteid() {
            return routeid;
        }

        public void setRouteid(String routeid) {
            this.routeid = routeid;
        }

        public StationInfo getSta() {
            return sta;
        }

        public void setSta(StationInfo sta) {
            this.sta = sta;
        }

        public String getRoutename() {
            return routename;
        }

        public void setRoutename(String routename) {
            this.routename = routename;
        }
    }

    /**
     * Created with the activity on the main thread, so messages are handled there even when sent
     * from RefreshBusThread's own thread. 110 re-requests real-time data; 111 arrives with station
     * data, and only its first arrival hides the overlay, shows the map button and stops the
     * loading animations. Returning false lets the handler's own handleMessage run too.
     */
    private Handler mHandler = new Handler(msg -> {
        switch (msg.what) {
            case 110:
                refreshRealTimeInfoCurrentStation();
                break;
            case 111:
                loadready++;
                if (loadready == 1) {
                    ly_loading.setVisibility(View.GONE);
                    iv_right.setVisibility(View.VISIBLE);
                    translate_jump.cancel();
                    translate_scale.cancel();
                }
                break;
            default:
                break;
        }
        return false;
    });

    /**
     * Sends a refresh message, then reposts itself on mHandler ten seconds later as long as the
     * activity is not destroyed.
     */
    public class RefreshBusThread implements Runnable {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 110;
            mHandler.sendMessage(msg);
            if (!isDestroyed()) {
                mHandler.postDelayed(this, 10 * 1000);
            }
        }
    }

    /**
     * Raises the stored open count for the route by one, or saves a new row with count 1; errors
     * are printed and skipped, and the result is null.
     */
    class SaveOpenRecord extends AsyncTask<String, Integer, String> {

        public SaveOpenRecord() {
            super();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String routeid = params[0];
                if (TextUtils.isEmpty(routeid)) {
                    return null;
                }
                RouteOpenTime ro = DbUtil.getInstance().getDbManager().selector(RouteOpenTime.class)
                        .where("RouteID", "=", routeid)
                        .findFirst();
                if (ro != null) {
                    ro.setOpenTimes(ro.getOpenTimes() + 1);
                    DbUtil.getInstance().getDbManager().update(ro);
                } else {
                    ro = new RouteOpenTime();
                    ro.setRouteID(routeid);
                    ro.setOpenTimes(1);
                    DbUtil.getInstance().getDbManager().save(ro);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }

    /**
     * Shows the info icon when any unread stored news item lists this route among its
     * comma-separated route IDs, e.g. '12,34' matches route '34'. Items without route IDs or
     * already read are skipped.
     */
    private void getRouteNews() {
        List<BusCompInfoSummary> datalist = RequestUtil.getInstance().getBusNewsFromDatabase("0");
        for (int i = 0; i < datalist.size(); i++) {
            BusCompInfoSummary item = datalist.get(i);
            if (TextUtils.isEmpty(item.getRouteID())) {
                continue;
            }
            if (item.isRead()) {
                continue;
            }
            String[] arr = item.getRouteID().split(",");
            for (int ti = 0; ti < arr.length; ti++) {
                if (mRouteID.equals(arr[ti])) {
                    iv_info.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * The popup closes only when the server returns a result; a null reply leaves it open with the
     * chosen stars filled.
     */
    private void submitScore(int star) {
        RequestUtil.getInstance().submitScore(mRouteID, star, evaRestInfo -> {
            if (evaRestInfo != null) {
                popup_share.dismiss();
            }
        });
    }

}
