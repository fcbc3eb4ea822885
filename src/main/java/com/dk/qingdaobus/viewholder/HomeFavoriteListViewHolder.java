/*
 * Builds one row that shows real-time bus arrival details for a single route at a single station.
 * The constructor inflates the row layout and caches its views, and callers take the row through
 * getView and attach it themselves. refreshData requests real-time data for the stored route and
 * station IDs and passes the first result to setData. setData can also be called directly with
 * data that was already fetched. It fills in the route name, destination, optional schedule, stop
 * count or forecast text and minutes left, then sets a click that opens RouteInfoActivity.
 */
package com.dk.qingdaobus.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.RouteInfoActivity;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.util.RealTimeUtil;
import com.dk.qingdaobus.util.RequestUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeFavoriteListViewHolder {
    private View mView;
    private Context mContext;
    private ViewGroup mRootView;

    private LinearLayout llRoute;
    private TextView tvRouteName;//线路名称
    private TextView tvRouteSchedule;//班次时间
    private TextView tvTimeLeft;//剩余时间
    private TextView tvStationLeft;//剩余站数
    private TextView tvDestination;//终点站

    private String mRouteID;
    private String mStationID;
    private boolean mIsFavoriteList;//是否为收藏列表


    public HomeFavoriteListViewHolder(Context context, ViewGroup root, String routeID, String stationID, boolean isFavoriteList) {
        mContext = context;
        mRootView = root;
        mRouteID = routeID;
        mStationID = stationID;
        mIsFavoriteList = isFavoriteList;
        // The view is inflated with attachToRoot false, so mRootView only supplies layout
        // parameters and the caller decides where the row goes.
        mView = LayoutInflater.from(mContext).inflate(R.layout.home_favorite_grid_view_holder_item, mRootView, false);
        llRoute = mView.findViewById(R.id.ll_route);
        tvRouteName = mView.findViewById(R.id.tv_route_name);
        tvRouteSchedule = mView.findViewById(R.id.tv_route_schedule);
        tvTimeLeft = mView.findViewById(R.id.tv_time_left);
        tvStationLeft = mView.findViewById(R.id.tv_station_left);
        tvDestination = mView.findViewById(R.id.tv_destination);
    }

    public View getView() {
        return mView;
    }

    public void refreshData() {
        // If either ID is empty, no request is made and the row keeps whatever it last showed.
        if (!TextUtils.isEmpty(mRouteID) && !TextUtils.isEmpty(mStationID)) {
            RequestUtil.getInstance().getFavoriteRealTime(mRouteID, mStationID, realTimeInfoList -> {
                // A null or empty response leaves every view unchanged.
                if (realTimeInfoList != null && !realTimeInfoList.isEmpty()) {
                    StationRealTimeInfo stationRealTimeInfo = realTimeInfoList.get(0);
                    setData(stationRealTimeInfo);
                }
            });
        }
    }

    public void setData(StationRealTimeInfo realTimeInfo) {
        // Visibility is only ever switched off here, never back on.
        if (!MyConstants.ESTIMATE_TIME_SHOW) {
            tvTimeLeft.setVisibility(View.GONE);
        }


        tvRouteName.setText(realTimeInfo.getRouteName());
        if (!TextUtils.isEmpty(realTimeInfo.getEndStaInfo())) {
            // The destination is the last segment after splitting on "-->", so "A-->B-->C" shows
            // "C"; with no separator the whole string is used.
            String[] endStaInfos = realTimeInfo.getEndStaInfo().split("-->");
            tvDestination.setText("开往" + "\t" + endStaInfos[endStaInfos.length - 1]);
        }


        if (MyConstants.SCHEDULE_SHOW) {
            try {
                // If either time fails to parse, the schedule text is left as it was and the
                // exception is only printed.
                Date firstDate = MyConstants.yyMMddHHmmss.parse(realTimeInfo.getFirstTime());
                Date lastDate = MyConstants.yyMMddHHmmss.parse(realTimeInfo.getLastTime());
                tvRouteSchedule.setText(String.format("首:%s   末:%s", MyConstants.HHmm.format(firstDate), MyConstants.HHmm.format(lastDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        List<RealTimeInfo> realTimeInfoList = realTimeInfo.getRealtimeInfoList();
        if (realTimeInfoList != null && realTimeInfoList.size() > 0) {
            // Only the first real-time entry is shown, and only when the list is non-empty.
            RealTimeInfo item = realTimeInfoList.get(0);
            if (RealTimeUtil.isRouteRunning(realTimeInfo.getFirstTime(), realTimeInfo.getLastTime())) {//营运时间内
                // Within operating hours, forecast text containing "预计" is shown as-is in place of
                // the stop count.
                if (item.getForeCastInfo1().contains("预计")) {
                    //直接显示预计信息
                    tvStationLeft.setText(item.getForeCastInfo1());
                } else {
                    //显示剩余站数
                    tvStationLeft.setText(String.format(Locale.getDefault(), "%d站", item.getSpaceNum()));
                }
            } else {//非营运时间，非末班车的预计信息显示“--”
                // Outside operating hours, a forecast for a bus that is not the last one shows
                // "--". A last bus (ISLast not 0) or a plain entry falls back to the stop count,
                // so spaceNum 3 shows "3站".
                if (item.getForeCastInfo1().contains("预计") && item.getISLast() == 0) {
                    tvStationLeft.setText("--");
                }
                else {//否则显示剩余站数
                    tvStationLeft.setText(String.format(Locale.getDefault(), "%d站", item.getSpaceNum()));
                }
            }

            // A value of -1 means there is no estimate; any other value, such as 5, shows "5分".
            if (item.getRunTime() == -1) {//无预计时间则清空剩余时间
                tvTimeLeft.setText("");
            } else {
                tvTimeLeft.setText(String.format(Locale.getDefault(), "%d分", item.getRunTime()));
            }
        }

        // Each setData call replaces the listener, which opens the route with the stored IDs
        // rather than the IDs in realTimeInfo.
        llRoute.setOnClickListener(view -> RouteInfoActivity.start(mContext, mRouteID, mStationID, null));
    }
}
