/*
 * Shows the stations near the current location as a vertical list, with live arrival rows for the
 * nearest two. A location fix or a pull to refresh calls getData, which fetches nearby stations
 * and folds same-named ones together when MyConstants.UNION is set. It then requests real-time
 * routes for the first one or two entries and calls loadView once all of those answers are in.
 * Route rows are kept in viewHolders so that a 30-second timer (started in onResume, cancelled in
 * onPause) and local broadcasts can refresh them in place.
 */
package com.dk.qingdaobus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.StationInfoActivity;
import com.dk.qingdaobus.activity.StationMapActivity;
import com.dk.qingdaobus.bean.BannerInfo;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.StationTotalInfo;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RealTimeUtil;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.ToastUtil;
import com.dk.qingdaobus.viewholder.HomeRouteViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页-附近站点
 */
public class StationsNearbyFragment extends Fragment {
	private Context mContext;
	private XRefreshView xRefreshView;
	private LinearLayout llContent;

	/**
	 * Holds every route row built by loadView. It is cleared at the start of each fetch so timer
	 * ticks and favourite broadcasts reach only the rows on screen.
	 */
	private List<HomeRouteViewHolder> viewHolders = new ArrayList<>();
	/**
	 * One entry per displayed station, in the order the nearby request returned them; only the
	 * first two get real-time lists.
	 */
	private ArrayList<StationTotalInfo> mList = new ArrayList<>();
	/**
	 * Raw nearby stations, including same-named ones that mList folded together. The title click
	 * uses it to gather every station sharing a name.
	 */
	private ArrayList<StationInfo> stations = new ArrayList<>();
	private List<BannerInfo> bannerList = new ArrayList<>();
	private Timer timer;
	/**
	 * Lets the timer thread trigger view updates by posting an empty message, which this callback
	 * handles on the handler's own looper thread.
	 */
	private Handler mHandler = new Handler(msg -> {
		for (HomeRouteViewHolder viewHolder : viewHolders) viewHolder.refreshData();
		return false;
	});

	@Override
	public void onResume() {
		// A fresh Timer is needed on each resume because a cancelled Timer cannot schedule again.
		// The first tick fires at once, then one every 30000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0L, 30000L);
		super.onResume();
	}

	@Override
	public void onPause() {
		timer.cancel();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.scrollview_vertical_linearlayout, container, false);
		xRefreshView = rootView.findViewById(R.id.x_refresh_view);
		llContent = rootView.findViewById(R.id.ll_content);
		mContext = getActivity();

		xRefreshView.setPullRefreshEnable(true);// 设置可以下拉刷新
		xRefreshView.setPullLoadEnable(false);// 设置不可以上拉加载更多
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh(boolean isPullDown) {
				// Refetches only after a new location fix, so the list follows the user's
				// position.
				LocationUtil.getInstance().getCurrentLocation(aMapLocation -> getData());
			}
		});

		LocationUtil.getInstance().getCurrentLocation(aMapLocation -> getData());

		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, MessageManager.getInstance().getIntentFilter());
		return rootView;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A favourite change from a detail list or the favourites page only redraws favourite
			// marks. A nearby update refetches the whole list.
			int flag = MessageManager.getInstance().getFlag(intent);
			switch (flag) {
				case MessageManager.FAVORITE_CHANGED_DETAIL:
				case MessageManager.FAVORITE_CHANGED_FAVORITE:
					for (HomeRouteViewHolder holder : viewHolders) holder.refreshFavorite();
					break;
				case MessageManager.UPDATE_NEARBY_LIST:
					getData();
					break;
			}
		}
	};

	/**
	 * Counts the real-time answers received for the current load; it is reset before each batch of
	 * requests.
	 */
	private int routesRefreshed = 0;

	private void getData() {
		RequestUtil.getInstance().getBusNearbyInfo(list -> {

			if (xRefreshView != null)
				xRefreshView.stopRefresh();

			// The old rows are cleared before the empty check, so an empty answer leaves only the
			// placeholder view.
			viewHolders.clear();
			llContent.removeAllViews();
			mList.clear();

			stations.clear();

			if (list == null || list.size() == 0) {
				View view = View.inflate(mContext, R.layout.item_nearby_none, null);
				llContent.addView(view);
				return;
			}

			stations.addAll(list);

			// With UNION on, a station is added only if no earlier entry has the same name. For
			// names A, B, A this gives two entries, A and B, and the first A keeps its place.
			for (StationInfo _stationInfo : stations) {
				boolean exists = false;
				if (MyConstants.UNION) {// 合并重名的站点
					for (StationTotalInfo stationTotalInfo : mList)
						if (Objects.equals(stationTotalInfo.getStationbaseinfo().getStationName(), _stationInfo.getStationName()))
							exists = true;
				}
				if (!exists) {
					StationTotalInfo stationTotalInfo = new StationTotalInfo();
					stationTotalInfo.setStationbaseinfo(_stationInfo);
					mList.add(stationTotalInfo);
				}
			}

			// 只为最近的两个站点加载实时线路信息，全部返回后再显示
			final int count = Math.min(2, mList.size());
			// The list is non-empty here, so count is 1 or 2. With a single station, loadView runs
			// after its one answer.
			routesRefreshed = 0;
			for (int i = 0; i < count; i++) {
				StationTotalInfo total = mList.get(i);
				RequestUtil.getInstance().getBusInfoByStationID(total.getStationbaseinfo().getStationID(), realTimeList -> {
					// An answer to a load that a newer one has replaced is not counted.
					if (!mList.contains(total)) return;
					// A null answer still counts toward count so loadView is not held back; that
					// station's real-time list is simply left unset.
					routesRefreshed++;
					if (realTimeList != null) total.setStationrealtimelist(realTimeList);
					if (routesRefreshed == count) loadView();
				});
			}
		});
	}

	private void loadView() {
		// Builds one item per entry in mList. Only the first two get route rows; the rest show
		// just name, memo and distance.
		for (int i = 0; i < mList.size(); i++) {
			final StationTotalInfo total = mList.get(i);
			ViewHolder viewHolder = new ViewHolder();
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_station_nearby, llContent, false);
			viewHolder.ll_station_title = view.findViewById(R.id.ll_station_title);
			viewHolder.tv_station_name = view.findViewById(R.id.tv_station_name);
			viewHolder.tv_station_memo = view.findViewById(R.id.tv_station_memo);
			viewHolder.tv_distance = view.findViewById(R.id.tv_distance);
			viewHolder.tv_more_bus = view.findViewById(R.id.tv_more_bus);
			viewHolder.ll_routes = view.findViewById(R.id.ll_routes);

			if (MyConstants.STAION_DESC_SHOW) {
				if (!TextUtils.isEmpty(total.getStationbaseinfo().getStationMemo())) {
					viewHolder.tv_station_memo.setText(String.format("(%s)", total.getStationbaseinfo().getStationMemo()));
					viewHolder.tv_station_memo.setVisibility(View.VISIBLE);
				} else viewHolder.tv_station_memo.setVisibility(View.GONE);
			}

			viewHolder.tv_station_name.setText(total.getStationbaseinfo().getStationName());
			// Distance arrives as text, and both ASCII and full-width commas become decimal
			// points. For example, "123,46" becomes "123.46", format ".#" rounds it to "123.5",
			// and it shows as "123.5米". Unparseable text leaves 0.0.
			String distanceText = total.getStationbaseinfo().getDistance().replace(",", ".").replace("，", ".");
			double distance = 0d;
			try {
				double dis = Double.parseDouble(distanceText);
				//创建一个数值格式化对象
				DecimalFormat numberFormat = new DecimalFormat(".#");
				String format = numberFormat.format(dis);
				distance = Double.parseDouble(format);
			} catch (Exception ignored) {
			}
			viewHolder.tv_distance.setText(String.format("%s米", distance));

			if (i < 2) {
				List<StationRealTimeInfo> realTimeList = total.getStationrealtimelist();
				int showTimes = realTimeList.size();
				// At most ROUTE_COUNT routes are shown. When more exist, tv_more_bus opens the
				// station detail page.
				if (showTimes > MyConstants.ROUTE_COUNT) {
					showTimes = MyConstants.ROUTE_COUNT;
					viewHolder.tv_more_bus.setVisibility(View.VISIBLE);
					viewHolder.tv_more_bus.setOnClickListener(v -> StationInfoActivity.start(mContext, total.getStationbaseinfo()));
				} else viewHolder.tv_more_bus.setVisibility(View.GONE);


				// Sorting comes after the count is taken, so it decides which routes fill the
				// first showTimes rows.
				RealTimeUtil.SortRealTimeList(realTimeList);
				for (int h = 0; h < showTimes; h++) {
					HomeRouteViewHolder routeTimeViewHolder = new HomeRouteViewHolder(mContext, viewHolder.ll_routes,
							realTimeList.get(h).getRouteID(), realTimeList.get(h).getStationID(), false);
					routeTimeViewHolder.setData(realTimeList.get(h));
					viewHolder.ll_routes.addView(routeTimeViewHolder.getView());
					viewHolders.add(routeTimeViewHolder);
				}
			} else viewHolder.tv_more_bus.setVisibility(View.GONE);

			// Opens the map with every raw station sharing this name, so a folded entry shows all
			// of its same-named stations.
			viewHolder.ll_station_title.setOnClickListener(view1 -> {
				List<StationInfo> sameStations = new ArrayList<>();
				for (StationInfo station : stations) {
					if (Objects.equals(station.getStationName(), total.getStationbaseinfo().getStationName()))
						sameStations.add(station);
				}
				if (sameStations.size() > 0) StationMapActivity.start(mContext, sameStations);
				else ToastUtil.shortToast("附近站点无数据，请刷新后重试");
			});

			llContent.addView(view);
		}
	}

	/**
	 * Returns the field itself, not a copy, so its contents are cleared and refilled on each
	 * fetch.
	 */
	public ArrayList<StationInfo> getNearbyStations() {
		return stations;
	}

	/**
	 * Holds the views of one station item while loadView fills it in.
	 */
	private class ViewHolder {
		LinearLayout ll_station_title;
		TextView tv_station_name;
		TextView tv_station_memo;
		TextView tv_distance;
		TextView tv_more_bus;
		LinearLayout ll_routes;
	}
}
