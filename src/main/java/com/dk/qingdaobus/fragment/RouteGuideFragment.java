/*
 * Runs the route-planning screen, where the user picks a start and a destination, uses home and
 * company shortcuts, opens a collapsible list of normal favourite places, or repeats a past route
 * search. onCreateView binds the views, wires clicks to the single onClick, loads data from
 * DbUtil's database, and registers a local broadcast receiver. The receiver takes places chosen in
 * SelectGuideLocationActivity through the static MyConstants.sTipSelected. Every route start goes
 * through searchroute, which turns the "当前位置" label into LocationUtil's current coordinates, can
 * save or update a RouteGuideRecord, refreshes the history, and opens RouteGuideListActivity. The
 * receiver is registered with the view and unregistered in onDestroyView, so it only updates views
 * that exist.
 */
package com.dk.qingdaobus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.RouteGuideListActivity;
import com.dk.qingdaobus.activity.SelectGuideLocationActivity;
import com.dk.qingdaobus.bean.dbmodel.FavoritePlace;
import com.dk.qingdaobus.bean.dbmodel.RouteGuideRecord;
import com.dk.qingdaobus.tools.HistoryHelper;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that initEvent can hand every clickable view to one onClick,
 * which dispatches on the view id.
 */
public class RouteGuideFragment extends Fragment implements View.OnClickListener {
    /**
     * Timestamps are stored as text in this field-by-field order, so a text sort on lastclicktime
     * gives the same order as the times themselves.
     */
    private final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private Context mContext = null;
    private ImageView iv_switch;
    private LinearLayout ly_gohome;
    private LinearLayout ly_gocompany = null;
    private ImageView img_home;
    private ImageView img_company;
    private LinearLayout ly_favoriteplacelist;
    private LinearLayout ly_historylist;
    private TextView tv_search;
    private TextView tv_from;
    private TextView tv_to;
    private TextView tv_homesetting;
    private TextView tv_companysetting;
    private TextView tv_favorite;
    private TextView tv_cleanhistory;
    private ImageView img_favoriteshow;
    private ImageView img_placefrom;
    private ImageView img_placeto;
    private ImageView iv_left;
    private TextView tv_homeadd = null;
    /**
     * Coordinates of the chosen start and destination; they stay null until a place is picked.
     * When a title is "当前位置", searchroute ignores them and reads the current location instead.
     */
    private LatLng ll_from;
    private LatLng ll_to = null;
    /**
     * Filled by initHome and initCompany from the database; while null, tapping the home or
     * company shortcut does nothing.
     */
    private FavoritePlace fav_home = null;
    private FavoritePlace fav_company = null;
    /**
     * Rows with PlaceType "normal", rebuilt by loadFavoritePlace each time the favourites change.
     */
    private List<FavoritePlace> favPlaceList = null;
    private List<RouteGuideRecord> guidehistorylist = null;
    /**
     * Rotations for the favourites arrow; setFillAfter keeps the last frame, so the arrow stays
     * flipped while the list is open.
     */
    private Animation rotate_0to180;
    private Animation rotate_180to360 = null;
    private TextView tv_companyadd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first because the animations, data loading, drawables and receiver registration
        // below all use this context.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_routeguide, container, false);
        iv_switch = (ImageView) view.findViewById(R.id.iv_switch);
        ly_favoriteplacelist = (LinearLayout) view.findViewById(R.id.ly_favoriteplacelist);
        ly_historylist = (LinearLayout) view.findViewById(R.id.ly_historylist);
        ly_gohome = (LinearLayout) view.findViewById(R.id.ly_gohome);
        ly_gocompany = (LinearLayout) view.findViewById(R.id.ly_gocompany);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_from = (TextView) view.findViewById(R.id.tv_from);
        tv_to = (TextView) view.findViewById(R.id.tv_to);
        tv_homesetting = (TextView) view.findViewById(R.id.tv_homesetting);
        tv_companysetting = (TextView) view.findViewById(R.id.tv_companysetting);
        tv_favorite = (TextView) view.findViewById(R.id.tv_favorite);
        tv_cleanhistory = (TextView) view.findViewById(R.id.tv_cleanhistory);
        tv_homeadd = (TextView) view.findViewById(R.id.tv_homeadd);
        tv_companyadd = (TextView) view.findViewById(R.id.tv_companyadd);
        img_placefrom = (ImageView) view.findViewById(R.id.img_placefrom);
        img_placeto = (ImageView) view.findViewById(R.id.img_placeto);
        img_favoriteshow = (ImageView) view.findViewById(R.id.img_favoriteshow);
        img_company = (ImageView) view.findViewById(R.id.img_company);
        img_home = (ImageView) view.findViewById(R.id.img_home);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);

        // The back arrow closes the whole hosting activity, not only this fragment.
        iv_left.setOnClickListener(v -> getActivity().finish());

        // The favourites list starts collapsed; onClick reads isShown to decide whether to expand
        // or collapse it.
        ly_favoriteplacelist.setVisibility(View.GONE);

        // Order matters: animations and listeners need the bound views, and initData fills views
        // that were looked up above.
        initAnimation();
        initEvent();
        initData();
        // Registered with mContext so that onDestroyView can unregister the same receiver with the
        // same context.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, MessageManager.getInstance().getIntentFilter());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onCreateView, so a recreated view does not add a second
        // receiver and broadcasts never touch views that are gone.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private void initData() {
        // The start defaults to the "当前位置" label, so a search works with ll_from still null;
        // searchroute substitutes the current coordinates.
        tv_from.setText("当前位置");
        img_placefrom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_start));

        initHome();
        initCompany();
        // Asks LocationUtil for the current location with a null argument; searchroute later reads
        // LocationUtil's latitude and longitude getters.
        LocationUtil.getInstance().getCurrentLocation(null);

        // Starts empty; if the query in loadFavoritePlace throws, this empty list remains and no
        // rows are drawn.
        favPlaceList = new ArrayList<>();

        loadFavoritePlace();
        loadHistoryGuide();
    }

    /**
     * Takes the results of SelectGuideLocationActivity and of favourite edits;
     * MessageManager.getFlag picks the case.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (MessageManager.getInstance().getFlag(intent)) {
                // Re-reads home, company and the normal favorites from the database. It does not
                // touch the route history.
                case MessageManager.FAVORITE_PLACE_CHANGED:
                    initHome();
                    initCompany();
                    loadFavoritePlace();
                    break;
                case MessageManager.SET_LOCATION_FROM: {
                    // The same flag is passed to SelectGuideLocationActivity when tv_from is tapped.
                    // This case fills the start point.
                    Tip tipselected = MyConstants.sTipSelected;
                    // Runs only when a Tip was stored; clearing it afterwards stops a later
                    // broadcast from reusing an old selection.
                    if (tipselected != null) {
                        ll_from = new LatLng(tipselected.getPoint().getLatitude(), tipselected.getPoint().getLongitude());
                        tv_from.setText(tipselected.getName());
                        img_placefrom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_place_green));

                        // The search starts right after each pick, with the history flag set; if
                        // the destination text is still empty, searchroute stops with a toast.
                        searchroute(tv_from.getText().toString(), tv_to.getText().toString(), ll_from, ll_to, true);
                        // 使用后清除数据，再次选择时重新设置目标位置
                        MyConstants.sTipSelected = null;
                    }
                }
                break;
                case MessageManager.SET_LOCATION_TO: {
                    // The same flag is used for tv_to. This case fills the destination.
                    Tip tipselected = MyConstants.sTipSelected;
                    if (tipselected != null) {
                        ll_to = new LatLng(tipselected.getPoint().getLatitude(), tipselected.getPoint().getLongitude());
                        tv_to.setText(tipselected.getName());
                        img_placeto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_place_red));

                        searchroute(tv_from.getText().toString(), tv_to.getText().toString(), ll_from, ll_to, true);
                        // 使用后清除数据，再次选择时重新设置目标位置
                        MyConstants.sTipSelected = null;
                    }
                }
                break;
                case MessageManager.SET_MY_LOCATION_FROM: {
                    // Takes the current fix; searchroute would re-read it anyway because the title
                    // is set to "当前位置".
                    ll_from = new LatLng(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude());
                    tv_from.setText("当前位置");
                    img_placefrom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_start));
                    searchroute(tv_from.getText().toString(), tv_to.getText().toString(), ll_from, ll_to, true);
                }
                break;
                case MessageManager.SET_MY_LOCATION_TO: {
                    ll_to = new LatLng(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude());
                    tv_to.setText("当前位置");
                    // The destination also gets route_start, the icon this screen uses for any end
                    // set to the current location.
                    img_placeto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_start));
                    searchroute(tv_from.getText().toString(), tv_to.getText().toString(), ll_from, ll_to, true);
                }
                break;
            }
        }
    };

    /**
     * Both animations share one linear interpolator, so the arrow turns at constant speed.
     */
    private void initAnimation() {
        LinearInterpolator mLinearInterpolator = new LinearInterpolator();
        rotate_0to180 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_180);
        rotate_0to180.setInterpolator(mLinearInterpolator);
        rotate_0to180.setFillAfter(true);
        rotate_180to360 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_180to360);
        rotate_180to360.setInterpolator(mLinearInterpolator);
        rotate_180to360.setFillAfter(true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_company:
            case R.id.ly_gocompany:
                // The start is passed as null with the "当前位置" title, and searchroute replaces it
                // with the current coordinates. The last argument is false, so shortcut searches
                // add no history record.
                if (fav_company != null) {
                    LatLng to = new LatLng(fav_company.getLatitude(), fav_company.getLongitude());
                    searchroute("当前位置", "我的公司", null, to, false);
                }
                break;
            case R.id.img_favoriteshow:
            case R.id.tv_favorite:
                // isShown also returns false when an ancestor view is hidden; here it serves as
                // the open/closed state of the list.
                if (!ly_favoriteplacelist.isShown()) {
                    img_favoriteshow.startAnimation(rotate_0to180);
                    ly_favoriteplacelist.setVisibility(View.VISIBLE);
                } else {
                    ly_favoriteplacelist.setVisibility(View.GONE);
                    img_favoriteshow.startAnimation(rotate_180to360);
                }
                break;
            case R.id.img_home:
            case R.id.ly_gohome:
                if (fav_home != null) {
                    LatLng to = new LatLng(fav_home.getLatitude(), fav_home.getLongitude());
                    searchroute("当前位置", "我的家", null, to, false);
                }
                break;
            case R.id.iv_switch: {
                // 交换起点终点
                if (tv_from.getText().toString().equals("当前位置")) {
                    img_placeto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_start));
                    img_placefrom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_place_green));
                }

                if (tv_to.getText().toString().equals("当前位置")) {
                    img_placefrom.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_start));
                    img_placeto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_place_red));
                }

                // Coordinates and titles are swapped together so each title keeps its own point.
                LatLng tempFrom = ll_from;
                ll_from = ll_to;
                ll_to = tempFrom;
                String tempFromTitle = tv_from.getText().toString();
                tv_from.setText(tv_to.getText().toString());
                tv_to.setText(tempFromTitle);
            }
            break;
            case R.id.tv_cleanhistory: {
                try {
                    // Deletes every RouteGuideRecord row; the reload then finds an empty list and
                    // hides this button. If the delete throws, a toast is shown and the list stays
                    // as it was.
                    DbUtil.getInstance().getDbManager().delete(RouteGuideRecord.class);
                    loadHistoryGuide();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortToast("删除历史失败，请稍后重试");
                }

            }
            break;
            case R.id.tv_companysetting: {
                // LOCATION_COMPANY and LOCATION_HOME pick the company and home places. The
                // receiver's FAVORITE_PLACE_CHANGED refreshes them afterwards.
                SelectGuideLocationActivity.start(mContext, MessageManager.LOCATION_COMPANY);
            }
            break;
            case R.id.tv_from: {
                SelectGuideLocationActivity.start(mContext, MessageManager.SET_LOCATION_FROM);
            }
            break;
            case R.id.tv_homesetting: {
                SelectGuideLocationActivity.start(mContext, MessageManager.LOCATION_HOME);
            }
            break;
            case R.id.tv_search:
                // Uses whatever is currently shown; an empty title or a missing coordinate stops
                // the search with a toast.
                searchroute(tv_from.getText().toString(), tv_to.getText().toString(), ll_from, ll_to, true);
                break;
            case R.id.tv_to: {
                SelectGuideLocationActivity.start(mContext, MessageManager.SET_LOCATION_TO);
            }
            break;
        }
    }

    private void initEvent() {
        iv_switch.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_from.setOnClickListener(this);
        tv_to.setOnClickListener(this);
        img_company.setOnClickListener(this);
        ly_gocompany.setOnClickListener(this);
        img_home.setOnClickListener(this);
        ly_gohome.setOnClickListener(this);
        tv_homesetting.setOnClickListener(this);
        tv_companysetting.setOnClickListener(this);
        img_favoriteshow.setOnClickListener(this);
        tv_favorite.setOnClickListener(this);
        tv_cleanhistory.setOnClickListener(this);
    }

    /**
     * Checks run in order: the titles must be non-empty, "当前位置" is turned into current
     * coordinates, then both points must be non-null. When flagadd is true, the route is stored
     * with the title pair as its key. The history list is reloaded in every case before
     * RouteGuideListActivity opens.
     */
    private void searchroute(String from_title, String to_title, LatLng from, LatLng to, boolean flagadd) {
        if (TextUtils.isEmpty(from_title)) {
            ToastUtil.shortToast("请选择起始位置");
            return;
        }
        if (TextUtils.isEmpty(to_title)) {
            ToastUtil.shortToast("请选择目的地");
            return;
        }
        if ("当前位置".equals(from_title)) {
            from = new LatLng(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude());
        }
        if ("当前位置".equals(to_title)) {
            to = new LatLng(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude());
        }

        if (from == null) {
            ToastUtil.shortToast("未获取到起始位置坐标");
            return;
        }
        if (to == null) {
            ToastUtil.shortToast("未获取到目的地坐标");
            return;
        }

        if (flagadd) {
            // 保存或更新历史记录
            boolean hasrecord = true;
            RouteGuideRecord guiderecord = null;
            try {
                // Two searches with the same pair, such as "当前位置" to "A", find this row the second
                // time and update its coordinates and time rather than add a row. If the query
                // throws, guiderecord stays null and a new row is saved.
                guiderecord = DbUtil.getInstance().getDbManager().selector(RouteGuideRecord.class).where("fromtitle", "=", from_title).and("totitle", "=", to_title).findFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (guiderecord == null) {
                guiderecord = new RouteGuideRecord();
                hasrecord = false;
            }
            guiderecord.setFromTitle(from_title);
            guiderecord.setFromLatitude(from.latitude);
            guiderecord.setFromLongitude(from.longitude);
            guiderecord.setToTitle(to_title);
            guiderecord.setToLatitude(to.latitude);
            guiderecord.setToLongitude(to.longitude);
            // The click time is stored as formatted text, the value loadHistoryGuide sorts on.
            guiderecord.setLastClickTime(yyyyMMddHHmmss.format(new Date()));
            try {
                if (hasrecord) {
                    DbUtil.getInstance().getDbManager().update(guiderecord);
                } else {
                    DbUtil.getInstance().getDbManager().save(guiderecord);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reloaded before the next activity opens, so the list is already current when the user
        // comes back.
        loadHistoryGuide();

        // Receives the resolved coordinates, not the possibly null fields.
        RouteGuideListActivity.start(mContext, from_title, from, to_title, to);
    }

    /**
     * Looks up the single row with PlaceType "home"; when none exists the setting texts are left
     * unchanged, and a failed query is only logged.
     */
    private void initHome() {
        try {
            fav_home = DbUtil.getInstance().getDbManager().selector(FavoritePlace.class).where("PlaceType", "=", "home").findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fav_home != null) {
            tv_homesetting.setText("已设置");
            tv_homeadd.setText(fav_home.getPlaceName());
        }
    }

    /**
     * Same as initHome but for PlaceType "company"; the row also feeds the company shortcut in
     * onClick.
     */
    private void initCompany() {
        try {
            fav_company = DbUtil.getInstance().getDbManager().selector(FavoritePlace.class).where("PlaceType", "=", "company").findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fav_company != null) {
            tv_companysetting.setText("已设置");
            tv_companyadd.setText(fav_company.getPlaceName());
        }
    }

    private void loadFavoritePlace() {
        try {
            favPlaceList = DbUtil.getInstance().getDbManager().selector(FavoritePlace.class).where("PlaceType", "=", "normal").findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views are cleared before the empty check, so removing the last favourite empties the
        // list on screen.
        ly_favoriteplacelist.removeAllViews();
        if (favPlaceList == null || favPlaceList.size() == 0) {
            return;
        }

        for (int i = 0; i < favPlaceList.size(); i++) {
            FavoritePlace place = favPlaceList.get(i);
            View view = View.inflate(mContext, R.layout.listitem_record, null);
            View v_bottom_line = view.findViewById(R.id.v_bottom_line);
            TextView tv_itemname = (TextView) view.findViewById(R.id.tv_itemname);
            ImageView img_itemtype = (ImageView) view.findViewById(R.id.img_itemtype);
            ImageView iv_action = (ImageView) view.findViewById(R.id.iv_action);

            iv_action.setVisibility(View.VISIBLE);
            img_itemtype.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_rowh));
            v_bottom_line.setVisibility(View.VISIBLE);
            tv_itemname.setText(place.getPlaceName());

            // A tap records the place through HistoryHelper, then searches from the current
            // location to the place with the history flag set.
            view.setOnClickListener(v -> {
                HistoryHelper.saveHistory(place.getPlaceName(), place.getPlaceName(), "location", place.getLatitude(), place.getLongitude(), "", mContext);
                searchroute("当前位置", place.getPlaceName(), new LatLng(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude()), new LatLng(place.getLatitude(), place.getLongitude()), true);
            });
            iv_action.setOnClickListener(v -> {
                // Rebuilds the list only when triggerFavorite returns true; the whole list is
                // inflated again rather than one row removed.
                if (FavoritePlace.triggerFavorite(place.getPlaceName(), place.getLatitude(), place.getLongitude())) {
                    loadFavoritePlace();
                }
            });
            ly_favoriteplacelist.addView(view);
        }

    }

    private void loadHistoryGuide() {
        // Returns if the history container is not bound yet, since it is filled by view lookups.
        if (ly_historylist == null) {
            return;
        }
        ly_historylist.removeAllViews();
        try {
            // Because of the timestamp format, ordering on lastclicktime follows the order of the
            // click times.
            guidehistorylist = DbUtil.getInstance().getDbManager().selector(RouteGuideRecord.class).orderBy("lastclicktime", true).findAll();
            // With no history the clear button is hidden; it is shown again once rows exist.
            if (guidehistorylist == null || guidehistorylist.size() == 0) {
                tv_cleanhistory.setVisibility(View.GONE);
                return;
            }
            tv_cleanhistory.setVisibility(View.VISIBLE);
            for (int i = 0; i < guidehistorylist.size(); i++) {
                final RouteGuideRecord guide = guidehistorylist.get(i);
                View view = View.inflate(mContext, R.layout.listitem_record, null);
                View v_bottom_line = view.findViewById(R.id.v_bottom_line);
                TextView tv_itemname = (TextView) view.findViewById(R.id.tv_itemname);
                ImageView img_itemtype = (ImageView) view.findViewById(R.id.img_itemtype);

                img_itemtype.setImageDrawable(mContext.getResources().getDrawable(R.drawable.routeguide));
                v_bottom_line.setVisibility(View.VISIBLE);
                // Rows read "from — to", using the stored titles, so "当前位置" entries still follow
                // the current location when reused.
                tv_itemname.setText(String.format("%s — %s", guide.getFromTitle(), guide.getToTitle()));

                view.setOnClickListener(v -> {
                    // 更新guide最近点击时间
                    guide.setLastClickTime(yyyyMMddHHmmss.format(new Date()));
                    try {
                        DbUtil.getInstance().getDbManager().update(guide);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LatLng from = new LatLng(guide.getFromLatitude(), guide.getFromLongitude());
                    LatLng to = new LatLng(guide.getToLatitude(), guide.getToLongitude());
                    searchroute(guide.getFromTitle(), guide.getToTitle(), from, to, false);
                });
                ly_historylist.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
