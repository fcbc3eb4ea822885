/*
 * Drives the route map screen under Robolectric and reaches it the way a user does. A blank host
 * activity starts the route page for route 1 at station 104A. The test waits until that page's
 * station adapter holds realtime data, clicks its map icon, and builds the route map from the
 * intent the click started. setUp calls RouteTestSupport.startCityAtTen and tearDown calls
 * restoreClock, so the two run around each test. Markers and polylines are read off the map
 * through RouteTestSupport.onMap, and waitFor polls until asynchronous loads land.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.busline.BusLineResult;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.RouteTestSupport;
import com.dk.qingdaobus.adapter.SegmentStationAdapter;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteMapActivityTest {

    @Before
    public void setUp() {
        RouteTestSupport.startCityAtTen();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so restoreClock always pairs with the startCityAtTen
        // call made in setUp.
        RouteTestSupport.restoreClock();
    }

    /** The route map as the route page opens it, for route 1 at 人民广场. */
    private RouteMapActivity openFromRoutePage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RouteInfoActivity.start(home, "1", "104A", null);
        RouteInfoActivity route = Robolectric.buildActivity(RouteInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView stations = route.findViewById(R.id.lv_routedetail);
        // Waits until the adapter exists and its mRealtimeInfo is set, the state a user sees
        // before tapping the map icon; clicking earlier would open the map from a page still
        // loading.
        waitFor(() -> stations.getAdapter() != null && ((SegmentStationAdapter) stations.getAdapter()).mRealtimeInfo != null);
        route.findViewById(R.id.iv_right).performClick();
        // getNextStartedActivity returns the intent the click recorded, so the map is built with
        // whatever extras the route page put in it.
        return Robolectric.buildActivity(RouteMapActivity.class, shadowOf(route).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Titles of the bus markers: those of the route's buses. */
    private static List<String> buses(RouteMapActivity activity) {
        List<String> names = new ArrayList<>();
        // Only titles starting with B-1 count as buses, so station markers drop out of the result.
        for (Marker marker : RouteTestSupport.<Marker>onMap(activity.findViewById(R.id.map), "markers")) {
            // Markers with no title are skipped before startsWith is called, which would throw on
            // null.
            if (marker.getTitle() != null && marker.getTitle().startsWith("B-1")) {
                names.add(marker.getTitle());
            }
        }
        return names;
    }

    @Test
    public void routeMapShowsTheLineStationsAndLiveBuses() {
        RouteMapActivity activity = openFromRoutePage();
        assertEquals("1路", text(activity, R.id.tv_title));
        assertEquals("西港 → 东客站", text(activity, R.id.tv_station));
        assertEquals("06:00", text(activity, R.id.tv_starttime));
        assertEquals("22:30", text(activity, R.id.tv_endtime));
        assertEquals("票价:2元", text(activity, R.id.tv_price));

        // Bus markers arrive after the header texts are set, so the test polls instead of
        // asserting at once.
        waitFor(() -> !buses(activity).isEmpty());
        List<String> stations = new ArrayList<>();
        waitFor(() -> {
            // The list is cleared on every poll, so each attempt sees the current markers only and
            // no title is counted twice.
            stations.clear();
            for (Marker marker : RouteTestSupport.<Marker>onMap(activity.findViewById(R.id.map), "markers")) {
                stations.add(marker.getTitle());
            }
            return stations.containsAll(List.of("西港", "人民广场", "东客站"));
        });
        // The line runs through the server's geometry, one piece between each two stations.
        assertEquals(8, RouteTestSupport.onMap(activity.findViewById(R.id.map), "polylines").size());

        // Buses can be hidden and shown again.
        activity.findViewById(R.id.iv_more_info).performClick();
        // The toast text tells which way the toggle went: 关闭车辆显示 when buses are hidden, 显示车辆信息
        // when they come back.
        assertEquals("关闭车辆显示", ShadowToast.getTextOfLatestToast());
        assertTrue(buses(activity).isEmpty());
        activity.findViewById(R.id.iv_more_info).performClick();
        assertEquals("显示车辆信息", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !buses(activity).isEmpty());

        // Every ten seconds the buses are put where they are now.
        List<Marker> before = RouteTestSupport.<Marker>onMap(activity.findViewById(R.id.map), "markers");
        // before is a snapshot; the wait ends once some marker in it is no longer on the map,
        // meaning the buses were redrawn.
        waitFor(() -> !RouteTestSupport.<Marker>onMap(activity.findViewById(R.id.map), "markers").containsAll(before));
        assertFalse(buses(activity).isEmpty());
    }

    @Test
    public void switchingDirectionRedrawsTheOtherWayAndShareOffersTheBoard() {
        RouteMapActivity activity = openFromRoutePage();
        // The switch reverses the direction, so the header flips from 西港 → 东客站 to 东客站 → 西港 and
        // buses are loaded again for the new way.
        activity.findViewById(R.id.tv_switch).performClick();
        assertEquals("东客站 → 西港", text(activity, R.id.tv_station));
        waitFor(() -> !buses(activity).isEmpty());

        activity.findViewById(R.id.btn_share).performClick();
        // The share button shows a dialog; only its appearance is checked, not its contents.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLineSearchThatFindsNoLineStillDrawsTheStations() {
        RouteMapActivity activity = openFromRoutePage();
        ((MapView) activity.findViewById(R.id.map)).getMap().clear();
        // 1000 is the AMap success code, so this is a successful search that holds no line; the
        // callback is called directly rather than through a real search.
        activity.onBusLineSearched(new Gson().fromJson("{'busLines':[]}", BusLineResult.class), 1000);
        List<String> titles = new ArrayList<>();
        for (Marker marker : RouteTestSupport.<Marker>onMap(activity.findViewById(R.id.map), "markers")) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.containsAll(List.of("西港", "人民广场", "东客站")));
    }

    @Test
    public void withoutTheRouteTheMapStaysEmptyInsteadOfClosing() {
        Intent intent = new Intent().putExtra("stationId", "104A").putExtra("stationName", "人民广场");
        // The intent has a station id and name but no route id.
        RouteMapActivity activity = Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        // With no route the title stays empty, yet the activity keeps running and the map stays
        // visible.
        assertEquals("", text(activity, R.id.tv_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map).getVisibility());
    }
}
