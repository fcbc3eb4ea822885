/*
 * Binds a station's routes to a ListView, one row per entry of the route list, where each row can
 * show up to two real-time slots taken from a separate real-time list whose entries share the
 * row's route ID. getView reuses or creates a ViewHolder, looks up the matching real-time entries
 * with getRouteRealTimeList, and fills slot one from the first match and slot two from the second,
 * hiding a slot (and, for slot two, the divider) when there is no match for it. Each slot shows a
 * destination, an optional timetable, the stations and minutes to the nearest bus, the stations to
 * the next bus and a favourite star. The star toggles a FavoriteStation record in the database,
 * and tapping the slot opens RouteInfoActivity. The Context and inflater come from the parent on
 * the first getView call and are kept after that.
 */
package com.dk.qingdaobus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.RouteInfoActivity;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.tools.FavoriteHelper;
import com.dk.qingdaobus.util.ClickableDelayUtil;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RealTimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class StationDetailAdapter extends BaseAdapter {

	/**
	 * Real-time entries for every route at this station; rows pick theirs by route ID, and their
	 * order here decides which entry fills slot one and which fills slot two.
	 */
	private ArrayList<StationRealTimeInfo> mListRealTime;
	/**
	 * Sets the row count and positions; each element supplies only the route name, the end-station
	 * text and the route ID for its row.
	 */
	private ArrayList<StationRealTimeInfo> mList;
	/**
	 * Set lazily in getView from the parent, so it stays null until the first row is bound;
	 * toasts, resources and activity starts all go through it.
	 */
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Keeps both lists by reference without copying, so callers can change them and call
	 * notifyDataSetChanged to rebind.
	 */
	public StationDetailAdapter(ArrayList<StationRealTimeInfo> mListRealTime,
			ArrayList<StationRealTimeInfo> mListRoute) {
		super();
		
		this.mList = mListRoute;
		this.mListRealTime = mListRealTime;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID follows the position rather than the entry when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// No Context comes through the constructor, so the first bound row's parent supplies it
		// and the inflater built from it.
		if (mContext == null) {
			mContext = parent.getContext();

			mInflater = LayoutInflater.from(mContext);
		}

		final ViewHolder viewHolder;

		// A new row is inflated and its views are looked up once into a ViewHolder kept as the
		// tag; a recycled row reuses that holder, so a view not set on this bind keeps the
		// previous row's value.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.station_detail_list_item,
					parent, false);
			viewHolder.tv_route_name = (TextView) convertView.findViewById(R.id.tv_route_name);
			viewHolder.ll_route = (LinearLayout) convertView.findViewById(R.id.ll_route);
			viewHolder.iv_hourglass = (ImageView) convertView.findViewById(R.id.iv_hourglass);
			viewHolder.tv_station_left = (TextView) convertView.findViewById(R.id.tv_station_left);
			viewHolder.tv_time_left = (TextView) convertView.findViewById(R.id.tv_time_left);
			viewHolder.tv_destination= (TextView) convertView.findViewById(R.id.tv_destination);
			viewHolder.tv_route_schedule= (TextView) convertView.findViewById(R.id.tv_route_schedule);
			viewHolder.tv_station_left_next= (TextView) convertView.findViewById(R.id.tv_station_left_next);
			viewHolder.iv_favorite=(ImageView) convertView.findViewById(R.id.iv_favorite);
			viewHolder.v_divider=convertView.findViewById(R.id.v_divider);
			
			
			viewHolder.ll_route_2 = (LinearLayout) convertView.findViewById(R.id.ll_route_2);
			viewHolder.iv_hourglass_2 = (ImageView) convertView.findViewById(R.id.iv_hourglass_2);
			viewHolder.tv_station_left_2= (TextView) convertView.findViewById(R.id.tv_station_left_2);
			viewHolder.tv_time_left_2 = (TextView) convertView.findViewById(R.id.tv_time_left_2);
			viewHolder.tv_destination_2= (TextView) convertView.findViewById(R.id.tv_destination_2);
			viewHolder.tv_route_schedule_2= (TextView) convertView.findViewById(R.id.tv_route_schedule_2);
			viewHolder.tv_station_left_next_2= (TextView) convertView.findViewById(R.id.tv_station_left_next_2);
			viewHolder.iv_favorite_2=(ImageView) convertView.findViewById(R.id.iv_favorite_2);
			

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// This is a constant switch, so the time views are only ever hidden here and never shown
		// again.
		if (!MyConstants.ESTIMATE_TIME_SHOW) {
			
			viewHolder.tv_time_left.setVisibility(View.GONE);
			viewHolder.tv_time_left_2.setVisibility(View.GONE);
		}

		final StationRealTimeInfo info = mList.get(position);
		// The title joins the route name with the raw end-station text, e.g. "1" and "A-->B" give
		// "1 (A-->B)".
		viewHolder.tv_route_name.setText(info.getRouteName()+" ("+info.getEndStaInfo()+")");
		
		// Built on every bind by a full scan of mListRealTime; only the first two matches are used
		// below.
		final ArrayList<StationRealTimeInfo> routeRealTimeList=getRouteRealTimeList(info.getRouteID());
		// Slot one is shown only when at least one real-time entry matches this route; otherwise
		// the else branch hides it and none of its views or listeners are updated.
		if(routeRealTimeList.size()>0){
			final StationRealTimeInfo routeinfo=routeRealTimeList.get(0);
			viewHolder.ll_route.setVisibility(View.VISIBLE);
			
			// The destination is the text after the first "-->". For example, "A-->B" gives
			// "开往\tB" and "A-->B-->C" gives "开往\tB". With "A-->", split drops the trailing empty
			// part and leaves ["A"], so A is shown, as is the whole text when it has no "-->".
			if(routeinfo.getEndStaInfo().contains("-->")){
				
				String[] endStations=routeinfo.getEndStaInfo().split("-->");
				
				if(endStations.length>1){
					viewHolder.tv_destination.setText(String.format("开往\t%s", endStations[1]));
				}else{
					viewHolder.tv_destination.setText(String.format("开往\t%s", endStations[0]));
				}
			}else{
				viewHolder.tv_destination.setText(String.format("开往\t%s", routeinfo.getEndStaInfo()));
			}
			
			// Both times are parsed with the yyMMddHHmmss formatter and shown as HHmm; any
			// exception thrown while parsing or formatting falls back to "--" for both.
			if (MyConstants.SCHEDULE_SHOW) {
				try {
					Date fristTime = MyConstants.yyMMddHHmmss
							.parse(routeinfo.getFirstTime());
					Date lastTime = MyConstants.yyMMddHHmmss.parse(routeinfo
							.getLastTime());

					viewHolder.tv_route_schedule.setText(String.format(
							"首:%s   末:%s", MyConstants.HHmm.format(fristTime),
							MyConstants.HHmm.format(lastTime)));

				} catch (Exception e) {
					e.printStackTrace();

					viewHolder.tv_route_schedule.setText(String.format(
							"首:%s   末:%s", "--", "--"));
				}

			}
			
			// The first real-time record drives the main stations, minutes and hourglass views;
			// the second, further down, drives only the next-bus count.
			if (routeinfo.getRealtimeInfoList().size() > 0) {

				RealTimeInfo inforeal = routeinfo.getRealtimeInfoList().get(0);

				// While isRouteRunning returns true for the first and last times, a forecast text
				// containing 预计 is shown as it is, and otherwise a gap such as 4 becomes "4站".
				// When it returns false, that forecast text with ISLast equal to 0 shows "--", and
				// every other case still shows the gap.
				if (RealTimeUtil.isRouteRunning(routeinfo.getFirstTime(), routeinfo.getLastTime())) {

					if (inforeal.getForeCastInfo1().contains("预计")) {

						viewHolder.tv_station_left.setText(inforeal
								.getForeCastInfo1());
					} else {

						viewHolder.tv_station_left.setText(String
								.valueOf(inforeal.getSpaceNum()) + "站");
					}

				} else {

					if (inforeal.getForeCastInfo1().contains("预计")
							&& inforeal.getISLast() == 0) {

						viewHolder.tv_station_left.setText("--");

					} else {

						viewHolder.tv_station_left.setText(String
								.valueOf(inforeal.getSpaceNum()) + "站");
					}

				}

				// A gap of 0 to 2 stations turns the hourglass and the minutes orange, and 3 or
				// more turns both blue; each branch sets both views, so a recycled row drops its
				// old colour.
				if (inforeal.getSpaceNum() < 3) {

					viewHolder.iv_hourglass
							.setImageDrawable(mContext
									.getResources()
									.getDrawable(R.drawable.hourglass_orange));

					viewHolder.tv_time_left.setTextColor(mContext
							.getResources().getColor(R.color.orange));

				} else {

					viewHolder.tv_time_left.setTextColor(mContext
							.getResources().getColor(R.color.bluetext));

					viewHolder.iv_hourglass
							.setImageDrawable(mContext.getResources()
									.getDrawable(R.drawable.hourglass_blue));
				}

				// A run time of -1 leaves the minutes blank; any other value, e.g. 7, shows as
				// "7分".
				if (inforeal.getRunTime() == -1) {

					viewHolder.tv_time_left.setText("");
				} else {

					viewHolder.tv_time_left.setText(String.valueOf(inforeal
							.getRunTime()) + "分");
				}

			} else {

				// With no real-time records, the slot shows "--", blank minutes and the blue
				// hourglass.
				viewHolder.tv_station_left.setText("--");
				viewHolder.tv_time_left.setText("");
				viewHolder.iv_hourglass.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hourglass_blue));
			}
			
			// The second record's station gap fills the next-bus view, e.g. 6 gives "6站"; with
			// fewer than two records it shows "--".
			if(routeinfo.getRealtimeInfoList().size()>1){
				RealTimeInfo inforealNext=routeinfo.getRealtimeInfoList().get(1);
				viewHolder.tv_station_left_next.setText(String.valueOf(inforealNext.getSpaceNum())+"站");
			}else{
				viewHolder.tv_station_left_next.setText("--");
			}
			
			// The star shows the database state at bind time, keyed by the route ID and station ID
			// of the slot's real-time entry, not of the row's route entry.
			if(FavoriteHelper.isFavorityRouteStation(routeinfo.getRouteID(),routeinfo.getStationID())){
				viewHolder.iv_favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
			}else{
				viewHolder.iv_favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
			}
			
			
			// The listener is replaced on every bind and captures this bind's routeinfo, so a
			// recycled row acts on the route it shows now. Whether the route is a favourite is
			// read again from the database on each click, not taken from the star's image.
			viewHolder.iv_favorite.setOnClickListener(v -> {

				ClickableDelayUtil.getInstance().setView(viewHolder.iv_favorite);
				try {
					
					

					if (FavoriteHelper.isFavorityRouteStation(routeinfo.getRouteID(),
							routeinfo.getStationID())) {

						// The lookup can still return null after the check above; in that case
						// nothing is deleted and the refresh below still runs.
						FavoriteStation fs = FavoriteHelper.getFavoriteStation(
								routeinfo.getRouteID(), routeinfo.getStationID());

						if (fs != null) {

							DbUtil.getInstance().getDbManager().delete(fs);
						}

					} else {

						// A new favourite copies the route and station IDs and names from the
						// slot's real-time entry.
						FavoriteStation fs = new FavoriteStation();

						fs.setRouteID(routeinfo.getRouteID());
						fs.setRouteName(routeinfo.getRouteName());
						fs.setStationID(routeinfo.getStationID());
						fs.setStationName(routeinfo.getStationName());

						DbUtil.getInstance().getDbManager().save(fs);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(mContext, e1.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

				// Rebinding every row redraws each star from the new database state; the message
				// goes out whether or not the change succeeded.
				notifyDataSetChanged();

				MessageManager.getInstance().sendMessege(MessageManager.FAVORITE_CHANGED_DETAIL);
			});
			
			// Opens RouteInfoActivity with the slot's route ID, route name and station ID under
			// the extras routeid, routename and stationid.
			viewHolder.ll_route.setOnClickListener(v -> {
				final String routeid = routeinfo.getRouteID();
				final String routename = routeinfo.getRouteName();
				final String stationId = routeinfo.getStationID();

				Intent intent = new Intent(mContext, RouteInfoActivity.class);
				intent.putExtra("routeid", routeid);
				intent.putExtra("routename", routename);
				intent.putExtra("stationid", stationId);
				mContext.startActivity(intent);
			});
			
		}else{
			
			viewHolder.ll_route.setVisibility(View.GONE);	
		}
		
		// Slot two and the divider repeat slot one's logic for the second matching real-time
		// entry; with fewer than two matches both are hidden.
		if(routeRealTimeList.size()>1){
			
			final StationRealTimeInfo routeinfo=routeRealTimeList.get(1);
			viewHolder.ll_route_2.setVisibility(View.VISIBLE);
			viewHolder.v_divider.setVisibility(View.VISIBLE);
			
			if(routeinfo.getEndStaInfo().contains("-->")){
				
				String[] endStations=routeinfo.getEndStaInfo().split("-->");
				
				if(endStations.length>1){
					viewHolder.tv_destination_2.setText(String.format("开往\t%s", endStations[1]));
				}else{
					viewHolder.tv_destination_2.setText(String.format("开往\t%s", endStations[0]));
				}
			}else{
				viewHolder.tv_destination_2.setText(String.format("开往\t%s", routeinfo.getEndStaInfo()));
			}
			
			// Only a ParseException falls back to "--" here; other exceptions thrown while parsing
			// are not caught in this block.
			if (MyConstants.SCHEDULE_SHOW) {
				try {
					Date fristTime = MyConstants.yyMMddHHmmss
							.parse(routeinfo.getFirstTime());
					Date lastTime = MyConstants.yyMMddHHmmss.parse(routeinfo
							.getLastTime());

					viewHolder.tv_route_schedule_2.setText(String.format(
							"首:%s   末:%s", MyConstants.HHmm.format(fristTime),
							MyConstants.HHmm.format(lastTime)));

				} catch (ParseException e) {
					e.printStackTrace();

					viewHolder.tv_route_schedule_2.setText(String.format(
							"首:%s   末:%s", "--", "--"));
				}

			} 
			
			
			// Same rules as slot one: the 预计 forecast or "--" depending on the running state,
			// orange below 3 stations, and blank minutes for -1.
			if (routeinfo.getRealtimeInfoList().size() > 0) {

				RealTimeInfo inforeal = routeinfo.getRealtimeInfoList().get(0);

				if (RealTimeUtil.isRouteRunning(routeinfo.getFirstTime(), routeinfo.getLastTime())) {

					if (inforeal.getForeCastInfo1().contains("预计")) {

						viewHolder.tv_station_left_2.setText(inforeal
								.getForeCastInfo1());
					} else {

						viewHolder.tv_station_left_2.setText(String
								.valueOf(inforeal.getSpaceNum()) + "站");
					}

				} else {

					if (inforeal.getForeCastInfo1().contains("预计")
							&& inforeal.getISLast() == 0) {

						viewHolder.tv_station_left_2.setText("--");

					} else {

						viewHolder.tv_station_left_2.setText(String
								.valueOf(inforeal.getSpaceNum()) + "站");
					}

				}

				if (inforeal.getSpaceNum() < 3) {

					viewHolder.iv_hourglass_2
							.setImageDrawable(mContext
									.getResources()
									.getDrawable(R.drawable.hourglass_orange));

					viewHolder.tv_time_left_2.setTextColor(mContext
							.getResources().getColor(R.color.orange));

				} else {

					viewHolder.tv_time_left_2.setTextColor(mContext
							.getResources().getColor(R.color.bluetext));

					viewHolder.iv_hourglass_2
							.setImageDrawable(mContext.getResources()
									.getDrawable(R.drawable.hourglass_blue));
				}

				if (inforeal.getRunTime() == -1) {
					viewHolder.tv_time_left_2.setText("");
				} else {
					viewHolder.tv_time_left_2.setText(String.valueOf(inforeal
							.getRunTime()) + "分");
				}

			} else {

				viewHolder.tv_station_left_2.setText("--");
				viewHolder.tv_time_left_2.setText("");
				viewHolder.iv_hourglass_2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hourglass_blue));
			}
			
			if(routeinfo.getRealtimeInfoList().size()>1){
				RealTimeInfo inforealNext=routeinfo.getRealtimeInfoList().get(1);
				viewHolder.tv_station_left_next_2.setText(String.valueOf(inforealNext.getSpaceNum())+"站");
			}else{
				viewHolder.tv_station_left_next_2.setText("--");
			}
			
			if(FavoriteHelper.isFavorityRouteStation(routeinfo.getRouteID(),routeinfo.getStationID())){
				viewHolder.iv_favorite_2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
			}else{
				viewHolder.iv_favorite_2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
			}
			
			
			// Toggles the favourite for slot two's own route and station, separate from slot one's
			// star.
			viewHolder.iv_favorite_2.setOnClickListener(v -> {

				ClickableDelayUtil.getInstance().setView(viewHolder.iv_favorite_2);
				try {

					if (FavoriteHelper.isFavorityRouteStation(routeinfo.getRouteID(),
							routeinfo.getStationID())) {

						FavoriteStation fs = FavoriteHelper.getFavoriteStation(
								routeinfo.getRouteID(), routeinfo.getStationID());

						if (fs != null) {

							DbUtil.getInstance().getDbManager().delete(fs);
						}

					} else {

						FavoriteStation fs = new FavoriteStation();

						fs.setRouteID(routeinfo.getRouteID());
						fs.setRouteName(routeinfo.getRouteName());
						fs.setStationID(routeinfo.getStationID());
						fs.setStationName(routeinfo.getStationName());
						
						DbUtil.getInstance().getDbManager().save(fs);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(mContext, e1.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

				notifyDataSetChanged();

				MessageManager.getInstance().sendMessege(MessageManager.FAVORITE_CHANGED_DETAIL);
			});
			
			// Captures slot two's routeinfo, so the activity opens for the second matching route,
			// not the first.
			viewHolder.ll_route_2.setOnClickListener(v -> {
				final String routeid = routeinfo.getRouteID();
				final String routename = routeinfo.getRouteName();
				final String stationId = routeinfo.getStationID();

				Intent intent = new Intent(mContext, RouteInfoActivity.class);
				intent.putExtra("routeid", routeid);
				intent.putExtra("routename", routename);
				intent.putExtra("stationid", stationId);
				mContext.startActivity(intent);
			});
			
		}else{
			
			viewHolder.ll_route_2.setVisibility(View.GONE);
			viewHolder.v_divider.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches both slots' views for one inflated row, so a recycled row skips findViewById; the
	 * fields ending in _2 belong to slot two.
	 */
	public class ViewHolder {

		LinearLayout ll_route,ll_route_2;
		TextView tv_route_name;
		ImageView iv_hourglass,iv_hourglass_2,iv_favorite,iv_favorite_2;
		TextView tv_station_left,tv_station_left_2;
		TextView tv_time_left,tv_time_left_2;
		TextView tv_destination,tv_destination_2;
		TextView tv_route_schedule,tv_route_schedule_2;
		TextView tv_station_left_next,tv_station_left_next_2;
		View v_divider;
	}
	
	
	// Collects the real-time entries that belong to the given route
	private ArrayList<StationRealTimeInfo> getRouteRealTimeList(String routeid){
		
		ArrayList<StationRealTimeInfo> list=new ArrayList<>();
		
		// Keeps mListRealTime's order, so the earliest match fills slot one; an empty result hides
		// both slots.
		for(int x=0;x<mListRealTime.size();x++){
			
			StationRealTimeInfo info=mListRealTime.get(x);
			
			if(info.getRouteID().equals(routeid)){
				list.add(info);
			}
		}
		
		return list;
	}
}
