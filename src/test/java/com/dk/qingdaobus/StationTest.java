/*
 * These Robolectric tests cover the Station tab of MainActivity, the search screen, the same-name
 * stations list, the station adapters and the nearby-stations map, all run against StubServer.
 * Each test builds a real activity and drives it with clicks, messages or direct adapter calls. It
 * then waits with waitFor for the asynchronous answers, or drains the main looper with idle() so
 * that posted work has run before it asserts. The helpers page, texts, search and tap find views
 * and produce input. Favourites persist through the database behind DbUtil, and screens are
 * switched through the MessageManager singleton.
 */
package com.dk.qingdaobus;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.MapView;
import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.activity.MainActivity;
import com.dk.qingdaobus.adapter.StationDetailAdapter;
import com.dk.qingdaobus.adapter.StationInfoAdapter;
import com.dk.qingdaobus.activity.SearchTotalActivity;
import com.dk.qingdaobus.activity.StationDetailActivity;
import com.dk.qingdaobus.activity.StationInfoActivity;
import com.dk.qingdaobus.activity.StationMapActivity;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The Station tab (nearby and favourite stations), station and route search, the same-name
 * stations screen and the nearby-stations map, against the stub server's city: round the default
 * position 人民广场, 中心医院 and 老街 are within range, 西港 is not.
 */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

    @Before
    public void startServer() {
        // Runs before every test, so each test finds the server running whichever test runs first.
        StubServer.ensureStarted();
    }

    @Test
    public void message19ShowsTheStationTabAndItsTabsSwitchPages() {
        // setup() takes the activity through create, start and resume, so its fragments exist when
        // the message arrives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageManager.getInstance().sendMessege(19);
        // Message 19 is only posted, so the looper must be drained before the "station" fragment
        // can be found by its tag and be visible.
        idle();
        Fragment station = main.getSupportFragmentManager().findFragmentByTag("station");
        assertTrue(station.isVisible());
        ViewPager pager = station.getView().findViewById(R.id.pager_station);
        // The second tab has to move the pager to page 1, the favourites page.
        station.getView().findViewById(R.id.tv_tab2).performClick();
        assertEquals(1, pager.getCurrentItem());
        station.getView().findViewById(R.id.tv_search).performClick();
        // getNextStartedActivity pops the most recent started intent, so it proves that the search
        // button launched SearchTotalActivity.
        assertEquals(SearchTotalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyListsTheStationsInRangeWithTheirBusesAndKeepsFavourites() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nearby = page(main, 0);
        // "开往" is the prefix the rows put before a destination (see the adapter test below), so it
        // only appears once real-time data for the stations has arrived.
        waitFor(() -> texts(nearby).toString().contains("开往"));
        String shown = texts(nearby).toString();
        // The whole visible text is passed as the failure message, so a failure shows what the
        // page actually listed.
        assertTrue(shown, shown.contains("人民广场") && shown.contains("中心医院"));
        assertFalse(shown.contains("西港"));

        // The star of the first route row saves that route at the nearest station.
        nearby.findViewById(R.id.iv_favorite).performClick();
        FavoriteStation saved = DbUtil.getInstance().getDbManager().findFirst(FavoriteStation.class);
        // The ids of 人民广场 start with 104 (104A and 104B in this file), so the star saved a route
        // at the nearest station.
        assertTrue(saved.getStationID().startsWith("104"));

        // The map button takes every station in range to the map.
        main.getSupportFragmentManager().findFragmentByTag("station").getView().findViewById(R.id.iv_right).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(StationMapActivity.class.getName(), map.getComponent().getClassName());
        // The stations go to the map as one string extra, and 104B, the twin of 人民广场, must be in
        // it along with the others in range.
        assertTrue(map.getStringExtra("stations").contains("104B"));
    }

    @Test
    public void favouritesShowTheStoredRoutesWithArrivalsAndDropAnUnstarredOne() throws Exception {
        FavoriteStation fs = new FavoriteStation();
        fs.setRouteID("2");
        fs.setRouteName("2路");
        fs.setStationID("204A");
        fs.setStationName("中心医院");
        // The favourite is stored before MainActivity is built, so the favourites page finds it
        // when it first loads.
        DbUtil.getInstance().getDbManager().save(fs);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View favorites = page(main, 1);
        waitFor(() -> texts(favorites).toString().contains("开往"));
        assertTrue(texts(favorites).toString().contains("中心医院"));

        // This unstars the only stored route; after idle() the page must show its empty-state
        // image.
        favorites.findViewById(R.id.iv_favorite).performClick();
        idle();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.iv_favorite_none).getVisibility());
    }

    @Test
    public void searchFindsRoutesAndStationsAndSaysWhenNothingMatches() throws Exception {
        // A one-element array lets the callback lambda set a flag that the enclosing method can
        // read.
        boolean[] routesStored = {false};
        RequestUtil.getInstance().getAllRouteData(list -> routesStored[0] = true);
        // The search for 3路 below needs the route list stored, so the test waits for
        // getAllRouteData to report back first.
        waitFor(() -> routesStored[0]);
        SearchTotalActivity search = Robolectric.buildActivity(SearchTotalActivity.class).setup().get();
        ListView results = search.findViewById(R.id.lv_result);

        search("人民", search);
        // 人民 gives two results; the first of them must open StationInfoActivity with a StationInfo
        // named 人民广场.
        waitFor(() -> results.getCount() == 2);
        results.performItemClick(null, 0, 0);
        Intent station = shadowOf(search).getNextStartedActivity();
        assertEquals(StationInfoActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("人民广场", ((StationInfo) station.getParcelableExtra("station")).getStationName());

        search("3路", search);
        // Both conditions are checked so that the wait ends on the route result, a single row, and
        // not on the two rows left from the previous search.
        waitFor(() -> search.findViewById(R.id.tv_empty).getVisibility() == View.GONE && results.getCount() == 1);
        results.performItemClick(null, 0, 0);
        // A route row hands its route id, here "3", to the next screen under "routeid".
        assertEquals("3", shadowOf(search).getNextStartedActivity().getStringExtra("routeid"));

        search("无此站", search);
        // A search with no match must show tv_empty and leave the list with no rows.
        waitFor(() -> search.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getCount());
    }

    @Test
    public void stationsListEachRouteOnceAndARowOpensItsOwnRoute() throws Exception {
        // Only 人民广场 has route 2, and the rows of the stations come back in any order, so a row
        // opens its own route only when the row, not the arrival order, picks it.
        List<StationInfo> stations = Arrays.asList(new StationInfo("103A", "老街", "", null, ""),
                new StationInfo("102A", "渔村", "", null, ""), new StationInfo("104A", "人民广场", "", null, ""));
        // A plain Activity is enough to call start(); the intent it fires is then used to build
        // StationDetailActivity as the system would.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StationDetailActivity.start(host, stations);
        // The controller is kept so that the activity can be destroyed when the test ends.
        ActivityController<StationDetailActivity> controller = Robolectric.buildActivity(StationDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        StationDetailActivity detail = controller.get();
        ListView list = detail.findViewById(R.id.listview);
        // Three rounds, each after a refresh, give the rows of the three stations several chances
        // to arrive in a different order.
        for (int round = 0; round < 3; round++) {
            waitFor(() -> list.getCount() == 3 && texts(list).toString().contains("开往"));
            for (int i = 0; i < list.getCount(); i++) {
                list.performItemClick(null, i, i);
                // The route id expected is read from the adapter's item at the clicked position,
                // so a click that opened another row's route fails.
                StationRealTimeInfo row = (StationRealTimeInfo) list.getAdapter().getItem(i);
                assertEquals(row.getRouteID(), shadowOf(detail).getNextStartedActivity().getStringExtra("routeid"));
            }
            ((XRefreshView) detail.findViewById(R.id.xrefreshview)).startRefresh();
            // After startRefresh the reload runs in the background; the short sleep and idle() let
            // it go on, and the next round's waitFor waits for the full list again.
            Thread.sleep(300);
            idle();
        }
        controller.destroy();
    }

    @Test
    public void theMapOfNearbyStationsOpensTheRoutesOfATappedStation() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The map is started with no stations given.
        StationMapActivity.start(host, null);
        StationMapActivity map = Robolectric.buildActivity(StationMapActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        MapView mapView = map.findViewById(R.id.map);
        // The nearest station, 人民广场, lies at the centre; it has a twin across the road.
        Intent[] opened = {null};
        // The map may not have its markers yet, so the tap on the centre is repeated until some
        // activity has been started.
        waitFor(() -> {
            tap(mapView);
            opened[0] = shadowOf(map).getNextStartedActivity();
            return opened[0] != null;
        });
        assertEquals(StationDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        // Tapping the station at the centre opens its detail screen with both twins, so 104B is
        // among the stations.
        assertTrue(opened[0].getStringExtra("stations").contains("104B"));
    }

    @Test
    public void aRecycledRowShowsItsOwnDestinationsTimesAndArrivals() {
        // Route 1's row, two entries each with a bus, then route 2's row in the same views: ends
        // without "-->", times that do not parse, and no bus.
        ArrayList<StationRealTimeInfo> full = StationRealTimeInfo.analysisJson("[" + entry("1", "西港-->东客站", "2026-12-17 06:00:00", BUS)
                + "," + entry("1", "东客站-->西港", "2026-12-17 06:00:00", BUS) + "]");
        ArrayList<StationRealTimeInfo> bare = StationRealTimeInfo.analysisJson("[" + entry("2", "中心医院", "", "") + "," + entry("2", "老街", "", "") + "]");
        ArrayList<StationRealTimeInfo> realTime = new ArrayList<>(full);
        realTime.addAll(bare);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // The adapter is given every entry, plus one representative per route (route 1, then route
        // 2), so it shows two rows.
        StationDetailAdapter detail = new StationDetailAdapter(realTime, new ArrayList<>(Arrays.asList(full.get(0), bare.get(0))));
        View first = detail.getView(0, null, parent);
        // "5分" comes from RunTime 5 in the BUS of the second route-1 entry, the second slot of row
        // 0.
        assertEquals("5分", text(first, R.id.tv_time_left_2));
        // Passing row 0 as convertView makes row 1 reuse its views, so each assertion checks that
        // a value left from route 1 was replaced.
        View row = detail.getView(1, first, parent);
        assertEquals("开往\t中心医院", text(row, R.id.tv_destination));
        assertEquals("开往\t老街", text(row, R.id.tv_destination_2));
        assertEquals("首:--   末:--", text(row, R.id.tv_route_schedule_2));
        assertEquals("--", text(row, R.id.tv_station_left));
        assertEquals("", text(row, R.id.tv_time_left));
        assertEquals("", text(row, R.id.tv_time_left_2));
        assertEquals(R.drawable.hourglass_blue, shadowOf(((ImageView) row.findViewById(R.id.iv_hourglass)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.hourglass_blue, shadowOf(((ImageView) row.findViewById(R.id.iv_hourglass_2)).getDrawable()).getCreatedFromResId());

        // StationInfoAdapter takes only the representative entries; its recycled row must clear
        // the time and drop the hourglass image entirely.
        StationInfoAdapter info = new StationInfoAdapter(new ArrayList<>(Arrays.asList(full.get(0), bare.get(0))));
        View infoRow = info.getView(1, info.getView(0, null, parent), parent);
        assertEquals("开往\t中心医院", text(infoRow, R.id.tv_destination));
        assertEquals("", text(infoRow, R.id.tv_time_left));
        assertNull(((ImageView) infoRow.findViewById(R.id.iv_hourglass)).getDrawable());
    }

    /**
     * One single-quoted bus record: 2 stops away and 5 minutes to run.
     */
    private static final String BUS = "{'ForeCastInfo1':'','SpaceNum':2,'RunTime':5,'ISLast':0}";

    /**
     * Builds one entry at 人民广场 (104A). LastTime is firstTime with 06:00 replaced by 22:30, so an
     * empty firstTime gives an empty LastTime too, and an empty bus gives an empty
     * RealtimeInfoList.
     */
    private static String entry(String route, String ends, String firstTime, String bus) {
        return "{'RouteID':'" + route + "','RouteName':'" + route + "路','StationID':'104A','StationName':'人民广场','EndStaInfo':'"
                + ends + "','FirstTime':'" + firstTime + "','LastTime':'" + firstTime.replace("06:00", "22:30")
                + "','RealtimeInfoList':[" + bus + "]}";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void search(String text, SearchTotalActivity search) {
        ((EditText) search.findViewById(R.id.edt_search)).setText(text);
        search.findViewById(R.id.tv_search).performClick();
    }

    private static void tap(View view) {
        // Only an ACTION_UP at the view's centre is sent, straight to onTouchEvent and with zero
        // times, without going through dispatch.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** The view of a page of the Station tab: 0 nearby, 1 favourites. */
    private static View page(MainActivity main, int index) {
        MessageManager.getInstance().sendMessege(19);
        idle();
        Fragment station = main.getSupportFragmentManager().findFragmentByTag("station");
        ViewPager pager = station.getView().findViewById(R.id.pager_station);
        // The pager has to be moved and the looper drained before the page's fragment is created
        // and attached.
        pager.setCurrentItem(index);
        idle();
        // Pager fragments carry no fixed tag, so the page is picked from all fragments. It must
        // have a view whose parent is the pager and must not be reported as POSITION_NONE (-2),
        // which excludes stale instances, and its class name must match the index.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == pager && pager.getAdapter().getItemPosition(f) != -2
                    && (index == 0 ? f.getClass().getSimpleName().contains("Nearby") : f.getClass().getSimpleName().contains("Favorite"))) {
                return f.getView();
            }
        }
        // Fails the test if no fragment meets all three conditions.
        throw new AssertionError("no page " + index);
    }

    private static List<CharSequence> texts(View view) {
        List<CharSequence> list = new ArrayList<>();
        // Only shown TextViews count, and children of a hidden group are not shown either, so
        // off-screen text never matches. A hidden TextView adds nothing, because it is not a
        // ViewGroup.
        if (view instanceof TextView && view.isShown()) {
            list.add(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, so the texts come back depth-first in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    private static void idle() {
        // Runs every task due on the main looper, which is how posted UI updates get delivered
        // between steps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's requests to the stub server come back until the condition holds. */
}
