/*
 * Lets the user pick a place for the route start, the route end, home or company, with the mode
 * taken from the static flag that start sets. Typing runs an AMap input-tips query limited to the
 * configured city and swaps the favorites and history area for the suggestion list; clearing the
 * text swaps them back. Favorites with PlaceType "normal" and recent searches with ItemType
 * "location" are read from the database as rows, showing at most three until "more" is tapped.
 * Every pick (suggestion, favorite, history row, map point or my location) goes through
 * sendResult, which routes it by flag and closes the screen.
 */
package com.dk.qingdaobus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dk.customwidget.view.CleanableEditText;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.SearchLocationAdapter;
import com.dk.qingdaobus.bean.TipDistance;
import com.dk.qingdaobus.bean.dbmodel.FavoritePlace;
import com.dk.qingdaobus.bean.dbmodel.SearchRecord;
import com.dk.qingdaobus.tools.HistoryHelper;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.MessageManager;

import java.util.ArrayList;
import java.util.List;

//选择导航的起点、终点、家或公司位置，输入时模糊查找地点
public class SelectGuideLocationActivity extends BaseActivity implements Inputtips.InputtipsListener, View.OnClickListener {
	/**
	 * The activity itself serves as the context for the adapter, row inflation, the Inputtips
	 * request and the history saves.
	 */
	private Context mContext = this;
	/**
	 * The mode lives in a static field, not in the Intent, so every instance reads whatever the
	 * latest start call set. The values are MessageManager's SET_LOCATION_FROM, SET_LOCATION_TO,
	 * LOCATION_HOME and LOCATION_COMPANY. Any other value leaves the hint unset and makes
	 * sendResult only close the screen.
	 */
	private static int sFlag;
	private CleanableEditText edt_searchtext = null;
	private TextView tv_cancel = null;
	private LinearLayout ly_mylocation, ly_mapselect;
	private LinearLayout ly_content_favorite;
	private TextView tv_favorite_more;
	private LinearLayout ly_content_history;
	private TextView tv_history_more;
	private ScrollView sv_historyandfavoritecontent = null;
	private ListView lv_content;
	/**
	 * Backing list shared with the adapter. onGetInputtips refills it in place so the adapter sees
	 * the change, and item clicks index into it by position.
	 */
	private ArrayList<TipDistance> tiplist = new ArrayList<>();
	private SearchLocationAdapter adapter = null;
	/**
	 * A new query and Inputtips object are built on every text change, and every response lands in
	 * onGetInputtips.
	 */
	public InputtipsQuery query = null;
	public Inputtips tips = null;
	/**
	 * Both lists are assigned inside a try, so if the database query throws, the list from the
	 * previous load stays and is shown again.
	 */
	private List<FavoritePlace> favPlaceList = null;
	private List<SearchRecord> historyPlaceList = null;

	/**
	 * The flag is stored before the launch because onCreate reads sFlag, not the Intent, to pick
	 * the hint.
	 */
	public static void start(Context context, int flag) {
		sFlag = flag;
		context.startActivity(new Intent(context, SelectGuideLocationActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_guide_location);
		edt_searchtext = (CleanableEditText) findViewById(R.id.edt_searchtext);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		ly_mylocation = (LinearLayout) findViewById(R.id.ly_mylocation);
		ly_mapselect = (LinearLayout) findViewById(R.id.ly_mapselect);
		ly_content_favorite = (LinearLayout) findViewById(R.id.ly_content_favorite);
		tv_favorite_more = (TextView) findViewById(R.id.tv_favorite_more);
		ly_content_history = (LinearLayout) findViewById(R.id.ly_content_history);
		tv_history_more = (TextView) findViewById(R.id.tv_history_more);
		lv_content = (ListView) findViewById(R.id.lv_content);
		sv_historyandfavoritecontent = (ScrollView) findViewById(R.id.sv_historyandfavoritecontent);
		// Only the hint depends on the flag here; the real branching happens in sendResult.
		switch (sFlag) {
			case MessageManager.SET_LOCATION_FROM:
				edt_searchtext.setHint("输入起点");
				break;
			case MessageManager.SET_LOCATION_TO:
				edt_searchtext.setHint("输入终点");
				break;
			case MessageManager.LOCATION_HOME:
				edt_searchtext.setHint("输入家的位置");
				break;
			case MessageManager.LOCATION_COMPANY:
				edt_searchtext.setHint("输入公司位置");
				break;
		}
		adapter = new SearchLocationAdapter(mContext, tiplist);
		lv_content.setAdapter(adapter);
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes both sections whenever the screen comes back to the front, and
		// passing false collapses each back to at most three rows.
		loadFavoritePlace(false);
		loadHistoryPlace(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				onBackPressed();
				break;
			case R.id.ly_mylocation:
				// 使用我的位置
				sendResultMyLocation();
				break;
			case R.id.ly_mapselect:
				// 地图选取
				Intent mIntent = new Intent(mContext, SelectMapPointActivity.class);
				mIntent.putExtra("action", "map");
				startActivityForResult(mIntent, 1);
				break;
			case R.id.tv_favorite_more:
				loadFavoritePlace(true);
				break;
			case R.id.tv_history_more:
				loadHistoryPlace(true);
				break;
		}
	}

	/**
	 * 使用我的位置
	 */
	private void sendResultMyLocation() {
		// The empty name and zero coordinates are never used. Every my-location branch in
		// sendResult either sends a SET_MY_LOCATION code or reads the address and position from
		// LocationUtil.
		sendResult("", 0, 0, true);
	}

	/**
	 * 发送选中的地理结果消息
	 *
	 * @param Name
	 * @param latitude
	 * @param longitude
	 */
	private void sendResultLocation(String Name, double latitude, double longitude) {
		// Every non-my-location pick goes through here, so favorites, history rows, suggestions
		// and map points are all handled the same way by flag.
		sendResult(Name, latitude, longitude, false);
	}

	/**
	 * 设置结果返回事件
	 *
	 * @param locationName
	 * @param lat
	 * @param lng
	 * @param isMyLocation
	 */
	private void sendResult(String locationName, double lat, double lng, boolean isMyLocation) {
		// Start and end choices go back through MyConstants.sTipSelected plus a message whose code
		// is the flag itself. Choosing my location sends SET_MY_LOCATION_FROM or SET_MY_LOCATION_TO
		// instead and carries no coordinates. Home and company are written as favorites. Every
		// branch, including an unknown flag, ends by closing the screen.
		switch (sFlag) {
			case MessageManager.SET_LOCATION_FROM:
				if (isMyLocation) {
					MessageManager.getInstance().sendMessege(MessageManager.SET_MY_LOCATION_FROM);
				} else {
					// The record is saved with item type "location", which is the type
					// loadHistoryPlace queries, so this pick appears under recent searches next
					// time.
					HistoryHelper.saveHistory(locationName, locationName, "location", lat, lng, "", mContext);
					Tip setStart = new Tip();
					setStart.setName(locationName);
					setStart.setPostion(new LatLonPoint(lat, lng));
					// The shared tip is assigned before the message goes out, because the message
					// carries only the flag code and not the place.
					MyConstants.sTipSelected = setStart;
					MessageManager.getInstance().sendMessege(sFlag);
				}
				break;
			case MessageManager.SET_LOCATION_TO:
				if (isMyLocation) {
					MessageManager.getInstance().sendMessege(MessageManager.SET_MY_LOCATION_TO);
				} else {
					HistoryHelper.saveHistory(locationName, locationName, "location", lat, lng, "", mContext);
					Tip setEnd = new Tip();
					setEnd.setName(locationName);
					setEnd.setPostion(new LatLonPoint(lat, lng));
					MyConstants.sTipSelected = setEnd;
					MessageManager.getInstance().sendMessege(sFlag);
				}
				break;
			case MessageManager.LOCATION_HOME:
				if (isMyLocation) {
					// For home, "my location" stores LocationUtil's current address and
					// coordinates as the favorite instead of the zero arguments.
					FavoritePlace.triggerFavorite(LocationUtil.getInstance().getAddress(),
							LocationUtil.getInstance().getLatitude(),
							LocationUtil.getInstance().getLongitude(), "home");
				} else {
					FavoritePlace.triggerFavorite(locationName, lat, lng, "home");
				}
				break;
			case MessageManager.LOCATION_COMPANY:
				if (isMyLocation) {
					FavoritePlace.triggerFavorite(LocationUtil.getInstance().getAddress(),
							LocationUtil.getInstance().getLatitude(),
							LocationUtil.getInstance().getLongitude(), "company");
				} else
					FavoritePlace.triggerFavorite(locationName, lat, lng, "company");
				break;
		}
		// Called on every path, so the screen closes even when the flag matches no case.
		onBackPressed();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		tv_cancel.setOnClickListener(this);
		ly_mylocation.setOnClickListener(this);
		ly_mapselect.setOnClickListener(this);
		tv_favorite_more.setOnClickListener(this);
		tv_history_more.setOnClickListener(this);
		// 编辑地址进行高德模糊搜索，输出提示框
		edt_searchtext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes input of only spaces count as empty, which brings back the
				// favorites and history area.
				String newText = s.toString().trim();
				if (newText.length() > 0) {
					//为了搜索更精准，在搜索前添加文字
					String replaceText = mContext.getResources().getString(R.string.guide_city_replace);
					if (!TextUtils.isEmpty(replaceText)) {
						if (!newText.contains(replaceText)) {
							newText = replaceText + newText;
						}
					}
					query = new InputtipsQuery(newText, MyConstants.CITY_NAME);
					// With the city limit on, results come only from MyConstants.CITY_NAME.
					query.setCityLimit(true);
					tips = new Inputtips(mContext, query);
					tips.setInputtipsListener(SelectGuideLocationActivity.this);
					tips.requestInputtipsAsyn();
					// The list is shown as soon as the request is sent, so it keeps the previous
					// suggestions until the new response clears and refills it.
					lv_content.setVisibility(View.VISIBLE);
					sv_historyandfavoritecontent.setVisibility(View.GONE);
				} else {
					lv_content.setVisibility(View.GONE);
					sv_historyandfavoritecontent.setVisibility(View.VISIBLE);
				}
			}
		});
		// listview显示item点击事件
		lv_content.setOnItemClickListener((parent, view, position, id) -> {
			// getPoint() is non-null here because onGetInputtips keeps only tips that have a
			// point.
			sendResultLocation(tiplist.get(position)
					.getName(), tiplist.get(position).getPoint().getLatitude(),
					tiplist.get(position).getPoint().getLongitude());
		});
	}

	/**
	 * 搜索提示框返回事件
	 */
	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Clearing before the code check means a failed response (any rCode other than 1000)
		// leaves the suggestion list empty.
		tiplist.clear();
		if (rCode == 1000) {// 正确返回
			new LatLng(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude());
			for (int i = 0; i < tipList.size(); i++) {
				Tip tip = tipList.get(i);
				// Tips without coordinates are dropped, since a pick has to pass a latitude and
				// longitude.
				if (tip.getPoint() != null) {
					TipDistance tipDistance = new TipDistance();
					tipDistance.setTip(tip);
					tiplist.add(tipDistance);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从选择位置页面（SelectMapPointActivity）接收所选的地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// The switch is on resultCode, not requestCode. A 120 result must carry non-null "title"
		// and "latlng" extras, which are read without checks.
		switch (resultCode) {
			case 120:
				String title = resultData.getStringExtra("title");
				LatLng latLng = resultData.getParcelableExtra("latlng");
				sendResultLocation(title, latLng.latitude, latLng.longitude);
				break;
			default:
				break;
		}
	}

	/**
	 * Row count works like this. With 5 favorites and all false, 3 rows show and "more" is
	 * visible. With all true, 5 rows show and "more" is hidden. With 2 favorites, 2 rows show
	 * either way and "more" is hidden.
	 */
	private void loadFavoritePlace(boolean all) {
		final boolean isAll = all;
		try {
			favPlaceList = DbUtil.getInstance().getDbManager().selector(FavoritePlace.class)
					.where("PlaceType", "=", "normal").findAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//清空目录
		ly_content_favorite.removeAllViews();

		if (favPlaceList == null || favPlaceList.size() == 0) {
			tv_favorite_more.setVisibility(View.GONE);
			return;
		}

		int count = 3;
		if (isAll)
			count = favPlaceList.size();
		if (!isAll && favPlaceList.size() > 3) {
			tv_favorite_more.setVisibility(View.VISIBLE);
		} else {
			tv_favorite_more.setVisibility(View.GONE);
			count = favPlaceList.size();
		}

		for (int i = 0; i < count; i++) {
			final FavoritePlace mPlace = favPlaceList.get(i);

			View view = View.inflate(mContext, R.layout.listitem_record, null);
			View v_bottom_line = (View) view.findViewById(R.id.v_bottom_line);

			TextView tv_itemname = (TextView) view.findViewById(R.id.tv_itemname);
			ImageView img_itemtype = (ImageView) view.findViewById(R.id.img_itemtype);
			ImageView iv_favorite = (ImageView) view.findViewById(R.id.iv_action);

			iv_favorite.setVisibility(View.VISIBLE);
			// Calling triggerFavorite with three arguments removes the place, and a true result
			// reloads the section with the same expanded state it had before.
			iv_favorite.setOnClickListener((v) -> {
				//删除点击的收藏地点
				if (FavoritePlace.triggerFavorite(mPlace.getPlaceName(), mPlace.getLatitude(), mPlace.getLongitude()))
					loadFavoritePlace(isAll);
			});
			img_itemtype.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_rowh));
			v_bottom_line.setVisibility(View.VISIBLE);
			tv_itemname.setText(mPlace.getPlaceName());
			view.setOnClickListener((v) -> {
				sendResultLocation(mPlace.getPlaceName(), mPlace.getLatitude(), mPlace.getLongitude());
			});
			ly_content_favorite.addView(view);
		}
	}

	/**
	 * 加载最近搜索
	 */
	private void loadHistoryPlace(boolean all) {
		final boolean isAll = all;
		try {
			historyPlaceList = DbUtil.getInstance().getDbManager().selector(SearchRecord.class)
					.where("ItemType", "=", "location").findAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ly_content_history.removeAllViews();

		if (historyPlaceList == null || historyPlaceList.size() == 0) {
			tv_history_more.setVisibility(View.GONE);
			return;
		}

		int count = 3;
		if (isAll)
			count = historyPlaceList.size();

		if (!isAll && historyPlaceList.size() > 3) {
			tv_history_more.setVisibility(View.VISIBLE);
		} else {
			tv_history_more.setVisibility(View.GONE);
			count = historyPlaceList.size();
		}

		if (historyPlaceList.size() < 4) {
			tv_history_more.setVisibility(View.GONE);
		}

		for (int i = 0; i < count; i++) {
			final SearchRecord mSearchRecord = historyPlaceList.get(i);
			View view = View.inflate(mContext, R.layout.listitem_record, null);
			View v_bottom_line = (View) view.findViewById(R.id.v_bottom_line);
			TextView tv_itemname = (TextView) view.findViewById(R.id.tv_itemname);
			ImageView img_itemtype = (ImageView) view.findViewById(R.id.img_itemtype);
			ImageView iv_del = (ImageView) view.findViewById(R.id.iv_action);
			iv_del.setVisibility(View.VISIBLE);
			// The section reloads only when removeHistory returns true, so a failed delete leaves
			// the row on screen.
			iv_del.setOnClickListener((v) -> {
				//点击删除搜索记录并，刷新列表
				if (HistoryHelper.removeHistory(mSearchRecord.getItemName(), mSearchRecord.getLatitude(), mSearchRecord.getLongitude()))
					loadHistoryPlace(isAll);
			});
			img_itemtype.setImageDrawable(mContext.getResources().getDrawable(R.drawable.location_rowh));
			v_bottom_line.setVisibility(View.VISIBLE);
			tv_itemname.setText(mSearchRecord.getItemName());
			view.setOnClickListener((v) -> {
				//点击历史地点，做为路线搜索
				sendResultLocation(mSearchRecord.getItemName(), mSearchRecord.getLatitude(), mSearchRecord.getLongitude());
			});
			ly_content_history.addView(view);
		}
	}
}
