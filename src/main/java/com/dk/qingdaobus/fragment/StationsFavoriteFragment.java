/*
 * Shows the user's favorite stations grouped by station, each with its saved routes, then fills in
 * real-time arrival data. refreshData reads every FavoriteStation row, merges rows sharing a
 * station ID into one FavoriteTotalBean, sorts by distance, redraws, and requests real-time info
 * for each route-and-station pair. Each response is written into the matching entries and triggers
 * another redraw. Reloads happen on resume, on pull-to-refresh, and on favourite-change
 * broadcasts. The receiver is registered only between onResume and onPause.
 */
package com.dk.qingdaobus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.adapter.HomeFavoriteAdapter;
import com.dk.qingdaobus.bean.FavoriteTotalBean;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RequestUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 按站搜索---收藏站点
 */
public class StationsFavoriteFragment extends Fragment {
    private XRefreshView xRefreshView;
    private ListView listView;
    private ImageView iv_favorite_none;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<FavoriteTotalBean> list = new ArrayList<>();
    private HomeFavoriteAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_refreshable, container, false);
        xRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        listView = (ListView) view.findViewById(R.id.list_view);
        iv_favorite_none = (ImageView) view.findViewById(R.id.iv_favorite_none);
        adapter = new HomeFavoriteAdapter(list);
        listView.setAdapter(adapter);

        // Only pull-down refresh is enabled; there is no load-more at the bottom.
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshData();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-registers the receiver and reloads, so changes made while the fragment
        // was paused still appear.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,
                MessageManager.getInstance().getIntentFilter());
        refreshData();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onPause();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = MessageManager.getInstance().getFlag(intent);
            switch (flag) {
                // Each of the three favourite changes reloads the favorites from the database.
                case MessageManager.FAVORITE_CHANGED_DETAIL:
                    refreshData();
                    break;
                case MessageManager.FAVORITE_CHANGED_NEARBY:
                    refreshData();
                    break;
                case MessageManager.FAVORITE_CHANGED_FAVORITE:
                    refreshData();
                    break;
            }
        }
    };

    private void refreshData() {
        // Cleared before the query, so a failed or empty read leaves an empty list for the
        // adapter.
        list.clear();
        List<FavoriteStation> favoriteStations = null;
        try {
            // An exception is only printed; favoriteStations stays null and is handled as "no
            // favorites".
            favoriteStations = DbUtil.getInstance().getDbManager().findAll(FavoriteStation.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no favorites, the placeholder image is shown, the refresh spinner stops and no
        // network request is made.
        if (favoriteStations == null || favoriteStations.size() == 0) {
            adapter.notifyDataSetChanged();
            iv_favorite_none.setVisibility(View.VISIBLE);
            xRefreshView.stopRefresh();
            return;
        }
        //合并数据
        for (FavoriteStation fav : favoriteStations) {
            // Each row is matched by a linear search over the stations built so far. Rows (S1,R1),
            // (S2,R3), (S1,R2) give S1 with routes [R1,R2] and S2 with [R3]. A station's name and
            // memo come from its first row.
            boolean flag = false;
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getStationID().equals(fav.getStationID())) {
                    StationRealTimeInfo data = new StationRealTimeInfo();
                    data.setStationID(fav.getStationID());// 站点编号
                    data.setRouteID(fav.getRouteID());// 线路编号
                    data.setRouteName(fav.getRouteName());// 线路名称
                    list.get(j).getStationrealtimelist().add(data);
                    flag = true;
                    break;
                }
            }
            if (flag == false) {
                FavoriteTotalBean totalBean = new FavoriteTotalBean();
                totalBean.setStationID(fav.getStationID());
                totalBean.setStationName(fav.getStationName());
                totalBean.setStationMemo(fav.getStationMemo());
                StationRealTimeInfo data = new StationRealTimeInfo();
                data.setStationID(fav.getStationID());// 站点编号
                data.setRouteID(fav.getRouteID());// 线路编号
                data.setRouteName(fav.getRouteName());// 线路名称
                List<StationRealTimeInfo> dataList = new ArrayList<>();
                dataList.add(data);
                totalBean.setStationrealtimelist(dataList);
                list.add(totalBean);
            }
        }
        //按距离排序
        Collections.sort(list, (o1, o2) -> (int) (o1.getDistance() - o2.getDistance()));
        //数据刷新
        iv_favorite_none.setVisibility(View.GONE);
        // The sort above subtracts the two distances and truncates the result to int, so stations
        // less than one unit apart compare as equal. The list is drawn without real-time data; the
        // requests below fill that in.
        adapter.notifyDataSetChanged();
        //获取收藏站点实时信息
        for (int i = 0; i < list.size(); i++) {
            // Each station is requested separately; it always has at least one route, so at least
            // one callback will stop the spinner.
            getFavoriteRealTime(i);
        }
    }

    /*
     * 获取收藏站点实时信息
     */
    private void getFavoriteRealTime(final int i) {
        // Sends one request per saved route of station i. Every callback stops the refresh
        // spinner, so the first reply ends it. A null or empty reply changes no data but still
        // redraws the list.
        for (int j = 0; j < list.get(i).getStationrealtimelist().size(); j++) {
            RequestUtil.getInstance().getFavoriteRealTime(list.get(i).getStationrealtimelist().get(j).getRouteID(),
                    list.get(i).getStationrealtimelist().get(j).getStationID(), realTimeInfos -> {
                        xRefreshView.stopRefresh();
                        if (realTimeInfos != null && realTimeInfos.size() > 0) {
                            for (FavoriteTotalBean fav : list) {
                                for (StationRealTimeInfo data : fav.getStationrealtimelist()) {
                                    // Only the first returned record is used. It is copied into
                                    // every entry in the whole list with the same route and
                                    // station IDs, not just entries under station i.
                                    if (data.getRouteID().equals(realTimeInfos.get(0).getRouteID())
                                            && data.getStationID().equals(realTimeInfos.get(0).getStationID())) {
                                        data.setEndStaInfo(realTimeInfos.get(0).getEndStaInfo());
                                        data.setFirstTime(realTimeInfos.get(0).getFirstTime());
                                        data.setLastTime(realTimeInfos.get(0).getLastTime());
                                        data.setRealtimeInfoList(realTimeInfos.get(0).getRealtimeInfoList());
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    });
        }
    }
}
