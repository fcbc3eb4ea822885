/*
 * Checks the station page for station 104A against the stub city. The page is opened from a blank
 * host activity with a StationInfo carrying only the id, as a scanned code would open it. It must
 * fill in the station name itself, list each route with its next buses, let a star mark one route
 * at the station as a favourite, and refresh on pull-down. setUp calls startCityAtTen and builds
 * the host, and open() waits for list rows before any test reads them.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.RouteTestSupport;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.tools.FavoriteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationInfoActivityTest {

    private Activity home;

    @Before
    public void setUp() {
        RouteTestSupport.startCityAtTen();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        RouteTestSupport.restoreClock();
    }

    /** The station page as a scanned code opens it: the station's id, and no name yet. */
    private StationInfoActivity open(String stationId) {
        // Only the id is given; the other fields are empty strings or null, so the name asserted
        // later has to come from the server.
        StationInfoActivity.start(home, new StationInfo(stationId, "", "", null, ""));
        StationInfoActivity activity = Robolectric.buildActivity(StationInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Rows exist only after the arrivals load and the ListView lays out; before that
        // getChildAt would return null.
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void stationPageListsEachRouteWithItsNextBuses() {
        StationInfoActivity activity = open("104A");
        assertEquals("人民广场", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = activity.findViewById(R.id.listview);
        // Three routes stop at 104A in the stub city, listed as 1路, 1路区间 and 2路 in that order.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("1路", text(first, R.id.tv_route_name));
        assertEquals("1路区间", text(list.getChildAt(1), R.id.tv_route_name));
        assertEquals("2路", text(list.getChildAt(2), R.id.tv_route_name));
        // The destination text joins 开往 and the terminal with a tab character.
        assertEquals("开往\t东客站", text(first, R.id.tv_destination));
        assertEquals("首:06:00   末:22:30", text(first, R.id.tv_route_schedule));
        // Stations and minutes left depend on where the buses are at the moment, so only the shape
        // of each text is checked.
        assertTrue(text(first, R.id.tv_station_left).matches("\\d+站"));
        assertTrue(text(first, R.id.tv_time_left).matches("\\d+分"));

        // A tap on a route opens its page at this station.
        first.findViewById(R.id.ll_route).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteInfoActivity.class.getName(), route.getComponent().getClassName());
        // The route page is opened at this station, with the route and station ids passed as the
        // routeid and stationid extras.
        assertEquals("1", route.getStringExtra("routeid"));
        assertEquals("104A", route.getStringExtra("stationid"));
    }

    @Test
    public void favouriteStarTogglesTheRouteAtTheStation() {
        StationInfoActivity activity = open("104A");
        ListView list = activity.findViewById(R.id.listview);
        // Row 2 is 2路. Starring it must leave route 1 at the same station unstarred, which shows
        // favourites are keyed by both route and station.
        list.getChildAt(2).findViewById(R.id.iv_favorite).performClick();
        assertTrue(FavoriteHelper.isFavorityRouteStation("2", "104A"));
        assertFalse(FavoriteHelper.isFavorityRouteStation("1", "104A"));
        // A second click on the same star removes the favourite again.
        list.getChildAt(2).findViewById(R.id.iv_favorite).performClick();
        assertFalse(FavoriteHelper.isFavorityRouteStation("2", "104A"));
    }

    @Test
    public void pullingDownRefreshesTheArrivals() {
        StationInfoActivity activity = open("104A");
        XRefreshView refresh = activity.findViewById(R.id.xrefreshview);
        // The refresh header is taken to be the XRefreshView's first child, and its text reports
        // the refresh state.
        TextView header = (TextView) refresh.getChildAt(0);
        refresh.startRefresh();
        // The header reads 正在刷新... straight after startRefresh and turns to 刷新完成 only once the new
        // arrivals are in.
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(() -> "刷新完成".equals(header.getText().toString()));
    }
}
