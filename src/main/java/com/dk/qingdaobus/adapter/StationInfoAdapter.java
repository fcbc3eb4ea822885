/*
 * Binds a list of per-route real-time entries to a ListView, one row per entry, showing the route
 * name, destination, optional timetable, the stations and minutes to the nearest bus, the stations
 * to the next bus and a favourite star. getView reuses a ViewHolder kept in the row's tag and
 * rebinds every view from that position's entry. The star toggles a FavoriteStation record in the
 * database, then refreshes the list and sends a favourite-changed message, and tapping the route
 * area opens RouteInfoActivity. The Context and inflater come from the parent on the first bind.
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

public class StationInfoAdapter extends BaseAdapter {

	/**
	 * Held by reference without copying; each element supplies all of its row's data, including
	 * its real-time records.
	 */
	private ArrayList<StationRealTimeInfo> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public StationInfoAdapter(ArrayList<StationRealTimeInfo> list) {
		super();

		this.mList = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// No Context is passed to the constructor, so the first bound row's parent supplies it and
		// the inflater.
		if (mContext == null) {
			mContext = parent.getContext();

			mInflater = LayoutInflater.from(mContext);
		}

		final ViewHolder viewHolder;

		// Views are looked up once per inflated row and kept as its tag; a recycled row reuses
		// them, so a view not set on this bind keeps its previous value.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_home_route,
					parent, false);

			viewHolder.ll_route = (LinearLayout) convertView.findViewById(R.id.ll_route);
			viewHolder.tv_route_name = (TextView) convertView.findViewById(R.id.tv_route_name);
			viewHolder.iv_hourglass = (ImageView) convertView.findViewById(R.id.iv_hourglass);
			viewHolder.tv_station_left = (TextView) convertView.findViewById(R.id.tv_station_left);
			viewHolder.tv_time_left = (TextView) convertView.findViewById(R.id.tv_time_left);
			viewHolder.tv_destination= (TextView) convertView.findViewById(R.id.tv_destination);
			viewHolder.tv_route_schedule= (TextView) convertView.findViewById(R.id.tv_route_schedule);
			viewHolder.tv_station_left_next= (TextView) convertView.findViewById(R.id.tv_station_left_next);
			viewHolder.iv_favorite= (ImageView) convertView.findViewById(R.id.iv_favorite);
			
			viewHolder.v_divider=convertView.findViewById(R.id.v_divider);
			

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (!MyConstants.ESTIMATE_TIME_SHOW) {
			
			viewHolder.tv_time_left.setVisibility(View.GONE);
		}

		
		
		final StationRealTimeInfo info = mList.get(position);

		// The title here is the route name alone, without the end-station text.
		viewHolder.tv_route_name.setText(info.getRouteName());
		
		// Shows the text after the first "-->". For example, "A-->B" gives "开往\tB", while "A-->"
		// splits to ["A"] and shows A, as does "A" with no "-->".
		if(info.getEndStaInfo().contains("-->")){
			
			String[] endStations=info.getEndStaInfo().split("-->");
			
			if(endStations.length>1){
				viewHolder.tv_destination.setText(String.format("开往\t%s", endStations[1]));
			}else{
				viewHolder.tv_destination.setText(String.format("开往\t%s", endStations[0]));
			}
		}else{
			viewHolder.tv_destination.setText(String.format("开往\t%s", info.getEndStaInfo()));
		}
		
		
		// Times are parsed from yyMMddHHmmss text and shown as HHmm; only a ParseException gives
		// "--" for both.
		if (MyConstants.SCHEDULE_SHOW) {
			try {
				Date fristTime = MyConstants.yyMMddHHmmss
						.parse(info.getFirstTime());
				Date lastTime = MyConstants.yyMMddHHmmss.parse(info
						.getLastTime());

				viewHolder.tv_route_schedule.setText(String.format(
						"首:%s   末:%s", MyConstants.HHmm.format(fristTime),
						MyConstants.HHmm.format(lastTime)));

			} catch (ParseException e) {
				e.printStackTrace();

				viewHolder.tv_route_schedule.setText(String.format(
						"首:%s   末:%s", "--", "--"));
			}

		} 
		
		if (info.getRealtimeInfoList().size() > 0) {

			RealTimeInfo inforeal = info.getRealtimeInfoList().get(0);

			// While the route is running, a forecast text containing 预计 is shown as it is, and
			// otherwise a gap of e.g. 2 shows as "2站". Outside running hours, that forecast with
			// ISLast equal to 0 gives "--", and any other case shows the gap.
			if (RealTimeUtil.isRouteRunning(info.getFirstTime(), info.getLastTime())) {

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

			// Gaps of 0 to 2 stations colour the hourglass and the minutes orange; 3 or more
			// colour them blue.
			if (inforeal.getSpaceNum() < 3) {

				viewHolder.iv_hourglass.setImageDrawable(mContext
						.getResources().getDrawable(R.drawable.hourglass_orange));

				viewHolder.tv_time_left.setTextColor(mContext.getResources()
						.getColor(R.color.orange));

			} else {

				viewHolder.tv_time_left.setTextColor(mContext.getResources()
						.getColor(R.color.bluetext));

				viewHolder.iv_hourglass.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.hourglass_blue));
			}

			// A run time of -1 blanks the minutes; 12 would show as "12分".
			if (inforeal.getRunTime() == -1) {
				viewHolder.tv_time_left.setText("");
			} else {
				viewHolder.tv_time_left.setText(String.valueOf(inforeal
						.getRunTime()) + "分");
			}

		} else {

			// With no real-time records, the hourglass image is cleared to null, not set to blue.
			viewHolder.tv_station_left.setText("--");
			viewHolder.tv_time_left.setText("");
			viewHolder.iv_hourglass.setImageDrawable(null);
		}
		
		// The second record's gap feeds the next-bus view; fewer than two records show "--".
		if(info.getRealtimeInfoList().size()>1){
			RealTimeInfo inforeal=info.getRealtimeInfoList().get(1);
			viewHolder.tv_station_left_next.setText(String.valueOf(inforeal.getSpaceNum())+"站");
		}else{
			viewHolder.tv_station_left_next.setText("--");
		}
		
		// The star state is read from the database at bind time, using this entry's route ID and
		// station ID.
		if(FavoriteHelper.isFavorityRouteStation(info.getRouteID(),info.getStationID())){
			viewHolder.iv_favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_selected));
		}else{
			viewHolder.iv_favorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.score_normal));
		}
		
		
		// Toggles the favourite by re-reading the database on each click. Errors show as a toast,
		// and the refresh and the favourite message still go out afterwards.
		viewHolder.iv_favorite.setOnClickListener(v -> {

			ClickableDelayUtil.getInstance().setView(viewHolder.iv_favorite);
			try {

				if (FavoriteHelper.isFavorityRouteStation(info.getRouteID(),
						info.getStationID())) {

					// If this lookup returns null despite the check, nothing is deleted.
					FavoriteStation fs = FavoriteHelper.getFavoriteStation(
							info.getRouteID(), info.getStationID());
					
					if (fs != null) {

						DbUtil.getInstance().getDbManager().delete(fs);
					}

				} else {

					// The new record copies the route and station IDs and names from this row's
					// entry.
					FavoriteStation fs = new FavoriteStation();

					fs.setRouteID(info.getRouteID());
					fs.setRouteName(info.getRouteName());
					fs.setStationID(info.getStationID());
					fs.setStationName(info.getStationName());
					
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
		
		// The closure captures this bind's entry, so the activity opens with the route ID, route
		// name and station ID the row shows now, under routeid, routename and stationid.
		viewHolder.ll_route.setOnClickListener(v -> {
			final String routeid = info.getRouteID();
			final String routename = info.getRouteName();
			final String stationId = info.getStationID();

			Intent intent = new Intent(mContext, RouteInfoActivity.class);
			intent.putExtra("routeid", routeid);
			intent.putExtra("routename", routename);
			intent.putExtra("stationid", stationId);
			mContext.startActivity(intent);
		});
		

		return convertView;
	}

	/**
	 * Holds one inflated row's views, so rebinding a recycled row skips findViewById.
	 */
	public class ViewHolder {

		TextView tv_route_name;
		ImageView iv_hourglass,iv_favorite;
		TextView tv_station_left;
		TextView tv_time_left;
		TextView tv_destination;
		TextView tv_route_schedule;
		TextView tv_station_left_next;
		LinearLayout ll_route;
		View v_divider;
	}
}
