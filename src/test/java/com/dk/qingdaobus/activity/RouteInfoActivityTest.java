/*
 * Robolectric tests for the route page (RouteInfoActivity), plus the timetable (ScheduleActivity)
 * and bus map (MapBusActivity) screens it leads to, run against the stub server's city. Each route
 * test opens the page through its public start method from a host activity, builds the started
 * intent into a live activity and waits for the first realtime arrivals. It then clicks views and
 * checks texts, icons, popups, started intents, stored reminders and favourites. Where possible,
 * expected values are recomputed from the stub City (nearest station, departure counts, bus
 * positions) rather than hard-coded. The helpers read the station adapter's public fields, so they
 * see the same data the page draws from.
 */
package com.dk.qingdaobus.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.RouteTestSupport;
import com.dk.qingdaobus.adapter.SegmentStationAdapter;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.SegmentBean;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.StationRealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.ArriveRemind;
import com.dk.qingdaobus.tools.FavoriteHelper;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.LocationUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.SharedPreferenceUtil;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.City;
import stubserver.StubServer;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteInfoActivityTest {

    /** The screen the route page is opened from. */
    private Activity app;

    /**
     * The stub city and clock are prepared before the host activity is built. tearDown restores
     * the clock so a changed time does not carry into later tests.
     */
    @Before
    public void setUp() {
        RouteTestSupport.startCityAtTen();
        app = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        RouteTestSupport.restoreClock();
    }

    /** Opens the route page as the other screens do and waits for its first arrivals. */
    private RouteInfoActivity open(String routeId, String stationId, String combine) {
        // Going through start with the host, instead of building the activity directly, gives the
        // page exactly the extras real callers send. getNextStartedActivity pops that intent from
        // the host's shadow.
        RouteInfoActivity.start(app, routeId, stationId, combine);
        Intent intent = shadowOf(app).getNextStartedActivity();
        RouteInfoActivity activity = Robolectric.buildActivity(RouteInfoActivity.class, intent).setup().get();
        // All three checks are needed. The adapter or its realtime field can still be null at
        // first, and an empty arrival list would make the tests' sorted-bus lookups index out of
        // range.
        waitFor(() -> stations(activity) != null && stations(activity).mRealtimeInfo != null
                && !stations(activity).mRealtimeInfo.getRealtimeInfoList().isEmpty());
        return activity;
    }

    /**
     * The adapter is reached through the list view, so its mSegmentInfo, mRealtimeInfo and
     * selectedindex are the live values the page shows.
     */
    private static SegmentStationAdapter stations(RouteInfoActivity activity) {
        return (SegmentStationAdapter) ((ListView) activity.findViewById(R.id.lv_routedetail)).getAdapter();
    }

    private static StationInfo selected(RouteInfoActivity activity) {
        SegmentStationAdapter stations = stations(activity);
        // selectedindex indexes the current segment's station list, so after a direction switch or
        // sub-route pick it refers to the new list.
        return stations.mSegmentInfo.getStationList().get(stations.selectedindex);
    }

    private static String text(RouteInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawable(RouteInfoActivity activity, int id) {
        // getCreatedFromResId returns the resource the drawable was loaded from, so icons are
        // compared by resource id rather than by pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static PopupWindow popup() {
        // Returns the latest popup created in this test's application, or null if none has been
        // created yet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void routePageShowsTheStationAndItsNextTwoBusesEveryTenSeconds() {
        RouteInfoActivity activity = open("1", "108A", null);
        SegmentStationAdapter stations = stations(activity);
        // Route 1's up segment has nine stations, and station 108A must be the selected one, named
        // 东客站.
        assertEquals(9, stations.getCount());
        assertEquals("东客站", selected(activity).getStationName());
        assertEquals("1路", text(activity, R.id.tv_title));
        assertEquals("西港 → 东客站", text(activity, R.id.tv_station_from_to));
        // startsWith is used because the info line may carry more text after the fare.
        assertTrue(text(activity, R.id.tv_info).startsWith("首 06:00\t\t\t末 22:30\t\t\t票价 2元"));

        // The panel shows the two running buses nearest to the station.
        List<RealTimeInfo> coming = new ArrayList<>();
        // A bus counts only if it is still stations away (spaceNum above zero) and its first
        // forecast lacks 预计. For example, spaceNum values 3, 1, 0 and 5 with no 预计 give coming =
        // [1, 3, 5], so the panel must show 1站 for the next bus and 3站 for the one after.
        for (RealTimeInfo info : stations.mRealtimeInfo.getRealtimeInfoList()) {
            if (info.getSpaceNum() > 0 && !info.getForeCastInfo1().contains("预计")) {
                coming.add(info);
            }
        }
        coming.sort(Comparator.comparingInt(RealTimeInfo::getSpaceNum));
        assertEquals("下一辆", text(activity, R.id.tv_nextinfotitle));
        assertEquals(coming.get(0).getBusName(), text(activity, R.id.tv_bus_name));
        assertEquals(coming.get(0).getSpaceNum() + "站", text(activity, R.id.tv_nextnum));
        assertEquals(coming.get(0).getRunTime() + "分", text(activity, R.id.tv_nextbustime));
        assertEquals(coming.get(1).getSpaceNum() + "站", text(activity, R.id.tv_nextbynextnum));

        // Once the first answers are in, the next one comes with the ten-second refresh.
        RouteTestSupport.settle(1000);
        StationRealTimeInfo shown = stations.mRealtimeInfo;
        // Advancing the main looper by ten seconds fires the scheduled refresh. The check is by
        // reference, so any new answer object satisfies it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> stations.mRealtimeInfo != shown);
    }

    @Test
    public void withoutAStationThePageSelectsTheOneNearestToTheUser() {
        // With a null station id the page must pick a station itself. The expected one is
        // recomputed from the same LocationUtil position over the up segment's stations.
        RouteInfoActivity activity = open("1", null, null);
        City city = StubServer.ensureStarted();
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (String id : city.route("1").Segments.get(0).Stations) {
            City.Station station = city.station(id);
            double distance = City.distance(LocationUtil.getInstance().getLatitude(), LocationUtil.getInstance().getLongitude(),
                    station.Latitude, station.Longitude);
            // Strict less-than keeps the first of several stations at equal distance.
            if (distance < best) {
                best = distance;
                nearest = id;
            }
        }
        assertEquals(nearest, selected(activity).getStationID());
    }

    @Test
    public void switchingDirectionKeepsTheStationByName() {
        RouteInfoActivity activity = open("1", "104A", null);
        // Marking 104A as a favourite before switching proves that the star shown afterwards
        // follows the new station 104B rather than staying lit.
        activity.findViewById(R.id.ly_addfavorite).performClick();
        // The first refresh's answer for 104A comes in before the switch, not after it.
        RouteTestSupport.settle(1500);
        // The switch must move to segment 1-D and select the station with the same name there,
        // which has id 104B. The final wait is met only by a refresh issued for 104B.
        activity.findViewById(R.id.tv_switch).performClick();
        assertEquals("1-D", stations(activity).mSegmentInfo.getSegmentID());
        // The star is that of the station in this direction, which is no favourite.
        assertEquals(R.drawable.bottom_favorite_normal, drawable(activity, R.id.img_favorite));
        assertEquals("104B", selected(activity).getStationID());
        assertEquals("东客站 → 西港", text(activity, R.id.tv_station_from_to));
        waitFor(() -> "104B".equals(stations(activity).mRealtimeInfo.getStationID()));
    }

    @Test
    public void aPickedSubRouteGetsItsOwnArrivalsAndFavourite() {
        // Passing "1" as combine opens the combined view, titled 1路(全部).
        RouteInfoActivity activity = open("1", "102A", "1");
        assertEquals("1路(全部)", text(activity, R.id.tv_title));
        activity.findViewById(R.id.tv_title).performClick();
        ListView list = popup().getContentView().findViewById(R.id.lv_subroute);
        // The list has three entries. Position 0 is the combined route and position 2 is sub-route
        // 101, as the following assertions show.
        assertEquals(3, list.getCount());
        list.performItemClick(null, 2, 2);

        assertEquals("1路区间", text(activity, R.id.tv_title));
        assertEquals(5, stations(activity).getCount());
        assertEquals("西港 → 人民广场", text(activity, R.id.tv_station_from_to));
        assertTrue(text(activity, R.id.tv_info).startsWith("首 07:00\t\t\t末 19:00\t\t\t票价 1元"));
        // The test waits until arrivals are for 101, so the favourite below is recorded against
        // the sub-route's id.
        waitFor(() -> "101".equals(stations(activity).mRealtimeInfo.getRouteID()));
        activity.findViewById(R.id.ly_addfavorite).performClick();
        String stationId = selected(activity).getStationID();
        // Favourites are keyed by the sub-route id, not the parent route 1.
        assertTrue(FavoriteHelper.isFavorityRouteStation("101", stationId));
        assertFalse(FavoriteHelper.isFavorityRouteStation("1", stationId));

        // Switching inside the sub-route gives 101-D. The same list object from the first popup is
        // then clicked at position 0 to return to the full route in its up direction.
        activity.findViewById(R.id.tv_switch).performClick();
        assertEquals("101-D", stations(activity).mSegmentInfo.getSegmentID());
        assertEquals("人民广场 → 西港", text(activity, R.id.tv_station_from_to));
        activity.findViewById(R.id.tv_title).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals("1路(全部)", text(activity, R.id.tv_title));
        assertEquals(9, stations(activity).getCount());
        assertEquals("西港 → 东客站", text(activity, R.id.tv_station_from_to));
    }

    @Test
    public void theTitleOfACombinedRouteWithOneEntryOpensNoList() {
        // Route 2 in combined mode has only one entry, so neither the title nor the expand icon
        // may create a popup, and popup() stays null.
        RouteInfoActivity activity = open("2", "207A", "1");
        activity.findViewById(R.id.tv_title).performClick();
        activity.findViewById(R.id.iv_expand_more).performClick();
        assertNull(popup());
    }

    @Test
    public void favouriteTogglesAndTellsTheOtherScreens() {
        List<Integer> flags = new ArrayList<>();
        // The receiver is registered before the page opens, so it records the MessageManager flag
        // of every broadcast the toggles send.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                flags.add(MessageManager.getInstance().getFlag(intent));
            }
        }, MessageManager.getInstance().getIntentFilter());
        RouteInfoActivity activity = open("2", "207A", null);
        assertEquals(R.drawable.bottom_favorite_normal, drawable(activity, R.id.img_favorite));

        activity.findViewById(R.id.ly_addfavorite).performClick();
        assertTrue(FavoriteHelper.isFavorityRouteStation("2", "207A"));
        assertEquals(R.drawable.bottom_favorite_selected, drawable(activity, R.id.img_favorite));
        // LocalBroadcastManager delivers on the main looper. The looper is advanced between clicks
        // and idled at the end so both broadcasts arrive before flags is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ly_addfavorite).performClick();
        assertFalse(FavoriteHelper.isFavorityRouteStation("2", "207A"));
        assertEquals(R.drawable.bottom_favorite_normal, drawable(activity, R.id.img_favorite));
        shadowOf(Looper.getMainLooper()).idle();
        // Two toggles give two broadcasts, and both carry flag 1.
        assertEquals(List.of(1, 1), flags);
    }

    @Test
    public void theFirstReminderOfACombinedRouteIsMarkedCombined() throws Exception {
        // The reminder count is set before opening, and the stored reminder's nextNum must equal
        // it (2).
        SharedPreferenceUtil.getInstance().setRemindStationNum(2);
        RouteInfoActivity activity = open("1", "102A", "1");
        activity.findViewById(R.id.ly_remind).performClick();
        List<ArriveRemind> reminds = DbUtil.getInstance().getDbManager().findAll(ArriveRemind.class);
        assertEquals(1, reminds.size());
        assertEquals("1", reminds.get(0).getRouteID());
        assertEquals("102A", reminds.get(0).getStationID());
        assertEquals(2, reminds.get(0).getNextNum());
        // The record is marked combined because the page was opened with combine "1". The second
        // click deletes it, leaving the table empty.
        assertTrue(reminds.get(0).isIsCombine());
        assertEquals(R.drawable.bottom_alert_selected, drawable(activity, R.id.img_alert));

        activity.findViewById(R.id.ly_remind).performClick();
        assertTrue(DbUtil.getInstance().getDbManager().findAll(ArriveRemind.class).isEmpty());
        assertEquals(R.drawable.bottom_alert_normal, drawable(activity, R.id.img_alert));
    }

    @Test
    public void withNoBusComingTheTitleTellsWhetherServiceHasEnded() throws Exception {
        RouteInfoActivity activity = open("1", "108A", null);
        // The date uses the same yyyy-MM-dd pattern as the lastTime strings built below.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // At ten o'clock a last bus at half past twelve is still to come; one at nine has gone.
        assertEquals("下一辆", titleWithNoBus(activity, today + " 12:30:00"));
        assertEquals("运营结束", titleWithNoBus(activity, today + " 09:00:00"));
    }

    /**
     * Reflection sets the private field staRealtimeinfo to an empty arrival list with the given
     * lastTime and calls the private loadBusInfo directly. The title then depends only on lastTime
     * against the clock. Renaming either member fails this test at run time, not at compile time.
     */
    private static String titleWithNoBus(RouteInfoActivity activity, String lastTime) throws Exception {
        StationRealTimeInfo none = new StationRealTimeInfo();
        none.setRealtimeInfoList(new ArrayList<>());
        none.setLastTime(lastTime);
        Field info = RouteInfoActivity.class.getDeclaredField("staRealtimeinfo");
        info.setAccessible(true);
        info.set(activity, none);
        Method load = RouteInfoActivity.class.getDeclaredMethod("loadBusInfo");
        load.setAccessible(true);
        load.invoke(activity);
        return text(activity, R.id.tv_nextinfotitle);
    }

    @Test
    public void departuresPopupFollowsTheDirection() {
        RouteInfoActivity activity = open("1", "104A", null);
        // The expected row count is the number of departures the stub city schedules for route 1's
        // up segment.
        int departures = City.departures(StubServer.ensureStarted().route("1").Segments.get(0)).size();
        activity.findViewById(R.id.tv_more_bus).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        View view = popup().getContentView();
        // The popup's date uses the MM月dd日 pattern with Locale.CHINA.
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date()),
                ((TextView) view.findViewById(R.id.tv_datenow)).getText().toString());
        assertEquals("始发站：西港", ((TextView) view.findViewById(R.id.tv_startstation)).getText().toString());
        assertEquals(departures, ((ListView) view.findViewById(R.id.lv_schedule)).getAdapter().getCount());

        // The popup is closed before switching. The same content view is read afterwards, so the
        // switch must update it even while it is hidden.
        view.findViewById(R.id.img_close).performClick();
        activity.findViewById(R.id.tv_switch).performClick();
        assertEquals("始发站：东客站", ((TextView) view.findViewById(R.id.tv_startstation)).getText().toString());
    }

    @Test
    public void ratingClosesTheSharePopupOnceSavedAndSharingReportsNoClient() {
        RouteInfoActivity activity = open("2", "207A", null);
        activity.findViewById(R.id.ly_share).performClick();
        PopupWindow share = popup();
        assertTrue(share.isShowing());
        // The WeChat share must end with a toast starting 分享失败！, which the test name describes as
        // no client being found.
        share.getContentView().findViewById(R.id.iv_share_wx).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败！"));

        // Clicking share again reopens the same popup object, since the share reference taken
        // earlier is the one checked for closing below.
        activity.findViewById(R.id.ly_share).performClick();
        ImageView fourth = share.getContentView().findViewById(R.id.iv_score4);
        ImageView fifth = share.getContentView().findViewById(R.id.iv_score5);
        // Picking the fourth star must select that star and leave the fifth unselected. The popup
        // must then close on its own once the rating is saved.
        fourth.performClick();
        assertEquals(R.drawable.score_selected, shadowOf(fourth.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.score_normal, shadowOf(fifth.getDrawable()).getCreatedFromResId());
        waitFor(() -> !share.isShowing());
    }

    @Test
    public void busPhotoPopupShowsTheNextBus() {
        RouteInfoActivity activity = open("2", "207A", null);
        // The bus name is read before opening the photo popup, so the popup must name the same
        // next bus.
        String bus = text(activity, R.id.tv_bus_name);
        activity.findViewById(R.id.ly_livepicture).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        View view = popup().getContentView();
        assertEquals(bus, ((TextView) view.findViewById(R.id.tv_busname)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_busphoto).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.none_ll).getVisibility());
    }

    @Test
    public void newsIconShowsForARouteWithUnreadNewsAndOpensThem() {
        List<Object> done = new ArrayList<>();
        // News of type "0" is fetched first, and the test waits for its callback. Route 3 must
        // then show no news icon, while route 1 shows one.
        RequestUtil.getInstance().getBusNewsByType("0", done::add);
        waitFor(() -> !done.isEmpty());
        assertEquals(View.GONE, open("3", "303A", null).findViewById(R.id.iv_info).getVisibility());
        RouteInfoActivity activity = open("1", "104A", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_info).getVisibility());
        activity.findViewById(R.id.iv_info).performClick();
        // Clicking the icon must start BusNewsListActivity.
        assertEquals(BusNewsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routePageOpensTheStationMapTimetableAndBusScreens() {
        RouteInfoActivity activity = open("1", "104A", null);

        // Each click's intent is popped in turn. The final null confirms that no extra activity
        // was started.
        activity.findViewById(R.id.ly_otherrouteinstation).performClick();
        Intent station = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationInfoActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("104A", ((StationInfo) station.getParcelableExtra("station")).getStationID());

        activity.findViewById(R.id.iv_right).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteMapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the up segment 1-U, the route info and the selected station id.
        assertEquals("1-U", ((SegmentBean) map.getParcelableExtra("seg")).getSegmentID());
        assertNotNull(map.getParcelableExtra("routeinfo"));
        assertEquals("104A", map.getStringExtra("stationId"));

        activity.findViewById(R.id.tv_moreschedule).performClick();
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());

        activity.findViewById(R.id.ll_video).performClick();
        Intent bus = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapBusActivity.class.getName(), bus.getComponent().getClassName());
        assertEquals(text(activity, R.id.tv_bus_name), bus.getStringExtra("busName"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void timetableShowsTheDaysDeparturesOfBothDirections() {
        // The timetable is opened on its own from the host, with the route id and display name.
        ScheduleActivity.start(app, "1", "1路");
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView up = activity.findViewById(R.id.lv_schedule1);
        ListView down = activity.findViewById(R.id.lv_schedule2);
        waitFor(() -> up.getAdapter() != null && down.getAdapter() != null);
        assertEquals("1路", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("西港 → 东客站", ((TextView) activity.findViewById(R.id.tv_direction1)).getText().toString());
        assertEquals("东客站 → 西港", ((TextView) activity.findViewById(R.id.tv_direction2)).getText().toString());
        assertEquals(City.departures(StubServer.ensureStarted().route("1").Segments.get(0)).size(), up.getAdapter().getCount());
        // The first up departure is 06:00, matching the first-bus time shown on the route page.
        assertEquals("06:00", ((TextView) up.getAdapter().getView(0, null, up)).getText().toString());
    }

    @Test
    public void busMapShowsWhereTheBusIsNow() {
        City city = StubServer.ensureStarted();
        // The first run on route 2's up segment at the current stub time gives the bus whose map
        // is opened.
        City.Run run = city.runs(city.route("2").Segments.get(0), City.now()).get(0);
        MapBusActivity.start(app, run.bus.BusName);
        MapBusActivity activity = Robolectric.buildActivity(MapBusActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView state = activity.findViewById(R.id.tv_bus_state);
        waitFor(() -> state.getText().length() > 0);
        // The station the bus has reached by now.
        String station = null;
        // The runs are recomputed, and the station passed by the run with the same bus object
        // (compared by identity) is kept. If that bus is absent, station keeps its previous value.
        for (City.Run now : city.runs(run.segment, City.now())) {
            station = now.bus == run.bus ? city.station(now.segment, City.passed(now)).StationName : station;
        }
        assertEquals("2路 " + run.bus.BusName + " " + station, state.getText().toString());
        // onMap reads the map's "markers" collection. Exactly one marker must exist, titled with
        // the bus name.
        List<Marker> markers = RouteTestSupport.<Marker>onMap(activity.findViewById(R.id.map), "markers");
        assertEquals(1, markers.size());
        assertEquals(run.bus.BusName, markers.get(0).getTitle());

        // An unknown bus name must show 未在运营 after the name.
        MapBusActivity.start(app, "B-999");
        MapBusActivity unknown = Robolectric.buildActivity(MapBusActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView none = unknown.findViewById(R.id.tv_bus_state);
        waitFor(() -> none.getText().length() > 0);
        assertEquals("B-999 未在运营", none.getText().toString());
    }
}
