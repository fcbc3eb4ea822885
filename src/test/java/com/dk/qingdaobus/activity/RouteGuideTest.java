/*
 * These Robolectric tests follow a trip plan across several screens: RouteGuideActivity, the
 * SelectGuideLocationActivity picker, the SelectMapPointActivity map point, the
 * RouteGuideListActivity of schemes, the RouteGuideDetailActivity itinerary and the
 * BusPathMapActivity path map. Every activity is built through setup, which records its controller
 * so that tearDown can close it after the test. open() takes the intent last started from the
 * application, sends it through a Parcel the way the system would, and builds that activity from
 * the copy. Route search results are written as single-quoted JSON by scheme, step, walk and ride,
 * and Gson reads them into a BusRouteResult. The tests share state through
 * MyConstants.sTipSelected, the favourites and the history in the database.
 */
package com.dk.qingdaobus.activity;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusRouteResult;
import com.dk.qingdaobus.MyConstants;
import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.dbmodel.FavoritePlace;
import com.dk.qingdaobus.tools.HistoryHelper;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.MessageManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RouteGuideTest {

    /**
     * The controllers of the activities built in the current test, in the order they were built.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    /** Closes the screens, so that their receivers do not outlive the test. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each screen goes through the full pause, stop and destroy sequence.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T setup(Class<T> type, Intent intent) {
        // setup() runs create, start and resume before the controller is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private RouteGuideActivity guide() {
        // A null intent starts the guide with no extras, which leaves 当前位置 as its origin.
        return setup(RouteGuideActivity.class, null);
    }

    /** Lets the stand-ins' and the app's background requests answer on the main thread. */

    @Test
    public void guidePicksUsesHomeAndFavoritesSwapsAndKeepsHistoryNewestFirst() throws Exception {
        RouteGuideActivity activity = guide();
        TextView tv_from = activity.findViewById(R.id.tv_from);
        TextView tv_to = activity.findViewById(R.id.tv_to);
        LinearLayout history = activity.findViewById(R.id.ly_historylist);
        assertEquals("当前位置", tv_from.getText().toString());

        // A destination chosen in the picker comes back as message 9 and searches at once.
        pick(9, "老街", 36.065256, 120.372587);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteGuideListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("当前位置", list.getStringExtra("strfrom"));
        assertEquals("老街", list.getStringExtra("strto"));

        // The "home" type makes this place the home address; idle() lets the screen show it in
        // tv_homeadd.
        FavoritePlace.triggerFavorite("海边小区", 36.0652, 120.4126, "home");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("海边小区", ((TextView) activity.findViewById(R.id.tv_homeadd)).getText().toString());
        activity.findViewById(R.id.ly_gohome).performClick();
        // The home shortcut searches to the label 我的家, not to the stored place name.
        assertEquals("我的家", shadowOf(activity).getNextStartedActivity().getStringExtra("strto"));
        // The shortcut leaves the chosen destination as it was.
        activity.findViewById(R.id.tv_search).performClick();
        LatLng to = shadowOf(activity).getNextStartedActivity().getParcelableExtra("llto");
        assertEquals(120.372587, to.longitude, 1e-6);

        Thread.sleep(1000); // the history keeps the time to the second
        // The switch button swaps origin and destination, labels included.
        activity.findViewById(R.id.iv_switch).performClick();
        assertEquals("老街", tv_from.getText().toString());
        assertEquals("当前位置", tv_to.getText().toString());
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("老街", shadowOf(activity).getNextStartedActivity().getStringExtra("strfrom"));
        // After the swapped search the history has two rows, the newest first, and each row label
        // is origin — destination.
        assertEquals(2, history.getChildCount());
        assertEquals("老街 — 当前位置", text(history.getChildAt(0), R.id.tv_itemname));

        FavoritePlace.triggerFavorite("海滨公园", 36.03922, 120.384436);
        shadowOf(Looper.getMainLooper()).idle();
        // tv_favorite shows the favourite places; clicking one searches to it and adds a third
        // history row.
        activity.findViewById(R.id.tv_favorite).performClick();
        LinearLayout favorites = activity.findViewById(R.id.ly_favoriteplacelist);
        assertEquals(View.VISIBLE, favorites.getVisibility());
        favorites.getChildAt(0).performClick();
        assertEquals("海滨公园", shadowOf(activity).getNextStartedActivity().getStringExtra("strto"));
        assertEquals(3, history.getChildCount());

        // Clearing empties the history list and hides the clear button itself.
        activity.findViewById(R.id.tv_cleanhistory).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cleanhistory).getVisibility());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens what the app started last, as the system would, its extras through a Parcel. */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // getNextStartedActivity pops the intent, so each started screen can be opened only once.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The Parcel round trip drops object identity, so anything the next screen reads must
        // survive parcelling.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader, parcelables in the extras such as LatLng could not be rebuilt
        // when they are read.
        copy.setExtrasClassLoader(type.getClassLoader());
        return setup(type, copy);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Unlike a bare UP, a DOWN and an UP at the same point and time go through
        // dispatchTouchEvent as a full tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickerListsTipsAndTakesAPointOnTheMap() throws Exception {
        RouteGuideActivity guide = guide();
        guide.findViewById(R.id.tv_to).performClick();
        SelectGuideLocationActivity picker = open(SelectGuideLocationActivity.class);
        ListView tips = picker.findViewById(R.id.lv_content);
        ((EditText) picker.findViewById(R.id.edt_searchtext)).setText("老街");
        // Typing alone starts the tip search; the wait ends when two tips are listed.
        waitFor(() -> tips.getAdapter().getCount() == 2);
        assertEquals("老街", text(tips.getAdapter().getView(0, null, tips), R.id.tv_itemname));
        // Choosing the second tip, 老街饭庄, must store it in MyConstants.sTipSelected and finish the
        // picker. Only after idle() does the guide start the list search to it.
        shadowOf(tips).performItemClick(1);
        assertEquals("老街饭庄", MyConstants.sTipSelected.getName());
        assertTrue(picker.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("老街饭庄", shadowOf(app()).getNextStartedActivity().getStringExtra("strto"));

        guide.findViewById(R.id.tv_from).performClick();
        // The my-location row sets the origin back to 当前位置.
        open(SelectGuideLocationActivity.class).findViewById(R.id.ly_mylocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前位置", shadowOf(app()).getNextStartedActivity().getStringExtra("strfrom"));

        guide.findViewById(R.id.tv_from).performClick();
        picker = open(SelectGuideLocationActivity.class);
        picker.findViewById(R.id.ly_mapselect).performClick();
        // peek leaves the intent queued so that open() can still take it, and it is kept as the
        // request the picker answers below.
        assertEquals("map", shadowOf(app()).peekNextStartedActivity().getStringExtra("action"));
        Intent request = shadowOf(app()).peekNextStartedActivity();
        SelectMapPointActivity map = open(SelectMapPointActivity.class);
        MapView mapView = map.findViewById(R.id.map);
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        map.findViewById(R.id.btn_ok).performClick();
        // OK on the map point returns result code 120 with a latlng; a tap at the centre gives the
        // latitude of DEFAULT_LATLNG, within 1e-4.
        assertEquals(120, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        LatLng point = result.getParcelableExtra("latlng");
        assertEquals(MyConstants.DEFAULT_LATLNG.latitude, point.latitude, 1e-4);
        // The map's result is handed to the picker as if the system returned it; the guide then
        // searches from the result's title.
        shadowOf(picker).receiveResult(request, 120, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(result.getStringExtra("title"), shadowOf(app()).getNextStartedActivity().getStringExtra("strfrom"));
    }

    @Test
    public void pickerShowsThreeFavoritesAndSearchesThenAllRemovesThemAndSetsHome() throws Exception {
        // Four favourites and four search records, at longitudes 120.38, 120.39, 120.40 and
        // 120.41.
        for (int i = 0; i < 4; i++) {
            FavoritePlace.triggerFavorite("收藏" + i, 36.06, 120.38 + i / 100.0);
            HistoryHelper.saveHistory("搜索" + i, "搜索" + i, "location", 36.07, 120.38 + i / 100.0, "", app());
        }
        guide().findViewById(R.id.tv_homesetting).performClick();
        SelectGuideLocationActivity picker = open(SelectGuideLocationActivity.class);
        LinearLayout favorites = picker.findViewById(R.id.ly_content_favorite);
        LinearLayout searches = picker.findViewById(R.id.ly_content_history);
        // Each section shows three rows until its "more" button is pressed.
        assertEquals(3, favorites.getChildCount());
        assertEquals(3, searches.getChildCount());
        picker.findViewById(R.id.tv_favorite_more).performClick();
        assertEquals(4, favorites.getChildCount());
        favorites.getChildAt(0).findViewById(R.id.iv_action).performClick();
        // Deleting one of four favourites leaves three, so nothing is hidden any more and the more
        // button is gone.
        assertEquals(3, favorites.getChildCount());
        assertEquals(View.GONE, picker.findViewById(R.id.tv_favorite_more).getVisibility());
        picker.findViewById(R.id.tv_history_more).performClick();
        // With all four search rows shown, deleting the fourth leaves three.
        searches.getChildAt(3).findViewById(R.id.iv_action).performClick();
        assertEquals(3, searches.getChildCount());

        searches.getChildAt(0).performClick();
        // Opened from the home setting, the picker saves the clicked search row, 搜索0, as the place
        // of type "home", then finishes.
        FavoritePlace home = DbUtil.getInstance().getDbManager().selector(FavoritePlace.class).where("PlaceType", "=", "home").findFirst();
        assertEquals("搜索0", home.getPlaceName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void schemesOfOneLineAndOfTwoLinesOpenTheItineraryAndNoneIsSaidOnce() throws Exception {
        RouteGuideActivity guide = guide();
        RouteGuideListActivity.start(guide, "西港", new LatLng(36.065256, 120.342548), "东客站", new LatLng(36.065256, 120.424877));
        RouteGuideListActivity list = open(RouteGuideListActivity.class);
        ListView schemes = list.findViewById(R.id.lv_scheme);
        // The adapter is only set once the search answer has arrived.
        waitFor(() -> schemes.getAdapter() != null);
        View row = schemes.getAdapter().getView(0, null, schemes);
        assertEquals("1路", text(row, R.id.tv_route1));
        // tv_nextnum reads "--" until arrival data comes, so a fresh row view is built on each
        // poll.
        waitFor(() -> !text(schemes.getAdapter().getView(0, null, schemes), R.id.tv_nextnum).equals("--"));
        shadowOf(schemes).performItemClick(0);
        assertEquals(RouteGuideDetailActivity.class.getName(), shadowOf(app()).peekNextStartedActivity().getComponent().getClassName());
        // The detail screen receives the position of the clicked scheme as "index".
        assertEquals(0, shadowOf(app()).getNextStartedActivity().getIntExtra("index", -1));

        RouteGuideListActivity.start(guide, "西港", new LatLng(36.065256, 120.342548), "老街", new LatLng(36.065256, 120.372587));
        ListView schemes2 = open(RouteGuideListActivity.class).findViewById(R.id.lv_scheme);
        waitFor(() -> schemes2.getAdapter() != null);
        // Two lines that serve the same ride are shown joined by "/".
        assertEquals("1路/1路区间", text(schemes2.getAdapter().getView(0, null, schemes2), R.id.tv_route1));

        RouteGuideListActivity.start(guide, "远郊", new LatLng(36.3, 120.7), "海上", new LatLng(36.31, 120.71));
        ListView none = open(RouteGuideListActivity.class).findViewById(R.id.lv_scheme);
        // Between these far-out points there is no scheme. After the first toast, the short sleep
        // and idle() give a second toast time to appear, so that the count of one proves it is
        // said only once.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("未找到合适的换乘方案", ShadowToast.getTextOfLatestToast());
        // With no scheme the list gets no adapter and no further screen is started.
        assertNull(none.getAdapter());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The itinerary of a trip by 1路 from 西港 to 东客站, opened from its list. */
    private RouteGuideDetailActivity itinerary() throws Exception {
        // The destination latitude 36.067 differs from the origin's, so the path map test can
        // identify the end marker.
        RouteGuideListActivity.start(guide(), "西港", new LatLng(36.065256, 120.342548),
                "东客站", new LatLng(36.067, 120.424877));
        ListView schemes = open(RouteGuideListActivity.class).findViewById(R.id.lv_scheme);
        waitFor(() -> schemes.getAdapter() != null);
        shadowOf(schemes).performItemClick(0);
        return open(RouteGuideDetailActivity.class);
    }

    @Test
    public void itineraryShowsWalkRideWalkOpensTheLineNavigationMapAndShare() throws Exception {
        RouteGuideDetailActivity detail = itinerary();
        assertEquals("起点：西港", text(detail.getWindow().getDecorView(), R.id.tv_title_from));
        assertEquals("1路", text(detail.getWindow().getDecorView(), R.id.tv_route));
        LinearLayout rows = detail.findViewById(R.id.ly_path);
        // The trip shows three rows: walk, ride, walk.
        assertEquals(3, rows.getChildCount());
        View ride = rows.getChildAt(1);
        assertEquals("西港上车", text(ride, R.id.tv_firststation));
        assertEquals("东客站下车", text(ride, R.id.tv_passendstationname));
        assertEquals(7, ((LinearLayout) ride.findViewById(R.id.expand_value)).getChildCount());
        assertEquals("到达东客站", text(rows.getChildAt(2), R.id.tv_placeto));

        ride.findViewById(R.id.tv_route_name).performClick();
        Intent line = shadowOf(app()).getNextStartedActivity();
        assertEquals(RouteInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("1路", line.getStringExtra("RouteName"));
        // Direction is the part of the line name in brackets, 西港--东客站 for the name 1路(西港--东客站)
        // built by ride().
        assertEquals("西港--东客站", line.getStringExtra("Direction"));
        assertEquals("西港", line.getStringExtra("StationName"));

        rows.getChildAt(2).findViewById(R.id.iv_footprint).performClick();
        // The footprint of the last walk opens a dialog with three items.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

        detail.findViewById(R.id.btn_share).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        detail.findViewById(R.id.iv_right).performClick();
        Intent map = shadowOf(app()).peekNextStartedActivity();
        // The map is given the ride's line ids as "routeIds"; peek leaves the intent for the next
        // test's open().
        assertEquals("1-U", map.getStringExtra("routeIds"));
    }

    @Test
    public void pathMapDrawsTheWalksTheRideStartAndEnd() throws Exception {
        itinerary().findViewById(R.id.iv_right).performClick();
        BusPathMapActivity map = open(BusPathMapActivity.class);
        assertEquals("终点：东客站", text(map.getWindow().getDecorView(), R.id.tv_title_to));
        assertEquals("1路", text(map.getWindow().getDecorView(), R.id.tv_route));
        // Titles come in drawing order, joined by ';'; the third marker has no title.
        assertEquals("步行;换乘公交;null;步行;到达目的地;", markerTitles(map));
        List<Marker> drawn = markers(map);
        // The last marker drawn is the end point, at the destination's latitude of 36.067.
        assertEquals(36.067, drawn.get(drawn.size() - 1).getPosition().latitude, 1e-6);

        // A path of one step, a walk and then the ride to the end, draws its walk once.
        BusPathMapActivity.start(map, new LatLng(36.06, 120.29), new LatLng(36.06, 120.34), "甲", "乙",
                scheme(step(walk(36.06, 120.29, 36.06, 120.30), ride("1", "甲站", 120.30, "乙站", 120.34))).getPaths().get(0), "1");
        assertEquals("步行;换乘公交;null;到达目的地;", markerTitles(open(BusPathMapActivity.class)));
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(BusPathMapActivity map) throws Exception {
        // The AMap in use keeps its markers in a private field named markers, read here through
        // reflection.
        Field markers = AMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Marker>) markers.get(((MapView) map.findViewById(R.id.map)).getMap());
    }

    private static String markerTitles(BusPathMapActivity map) throws Exception {
        StringBuilder titles = new StringBuilder();
        for (Marker marker : markers(map)) {
            // Every title is followed by ';', even the last, and a missing title is appended as
            // "null".
            titles.append(marker.getTitle()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void aWalkAfterARideInItsStepIsNavigatedFromThatRidesEndToTheNextRide() throws Exception {
        // The walk ends at 丙站, away from where its step's ride boards, so it follows that ride.
        BusRouteResult result = scheme(step(walk(36.06, 120.34, 36.06, 120.35), ride("1", "甲站", 120.30, "乙站", 120.34)),
                step(null, ride("2", "丙站", 120.35, "丁站", 120.40)),
                step(walk(36.06, 120.40, 36.06, 120.41), null));
        RouteGuideDetailActivity.start(guide(), new LatLng(36.06, 120.29), new LatLng(36.06, 120.41), "甲", "戊", result, 0);
        LinearLayout rows = open(RouteGuideDetailActivity.class).findViewById(R.id.ly_path);
        // The four rows are ride 1, the walk, ride 2 and the final walk.
        assertEquals(4, rows.getChildCount());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // The package is registered as installed, so the first dialog item can start an activity
        // whose data URI is checked below.
        shadowOf(app().getPackageManager()).installPackage(amap);
        rows.getChildAt(1).findViewById(R.id.iv_footprint).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String navigation = shadowOf(app()).getNextStartedActivity().getDataString();
        // The walk in row 1 is navigated from 乙站, where ride 1 ends, to 丙站, where ride 2 boards.
        assertTrue(navigation, navigation.contains("&sname=乙站&") && navigation.contains("&dname=丙站&"));
    }

    @Test
    public void aLineNamedWithoutADirectionOpensItsRouteByNameFromTheItineraryAndTheMap() throws Exception {
        // Removing the bracketed part leaves a line name with no direction, so "Direction" must be
        // an empty string, not null.
        BusRouteResult result = scheme(step(walk(36.06, 120.29, 36.06, 120.30),
                ride("1", "甲站", 120.30, "乙站", 120.34).replace("1路(甲站--乙站)", "1路")));
        RouteGuideDetailActivity.start(guide(), new LatLng(36.06, 120.29), new LatLng(36.06, 120.34), "甲", "乙", result, 0);
        LinearLayout rows = open(RouteGuideDetailActivity.class).findViewById(R.id.ly_path);
        rows.getChildAt(1).findViewById(R.id.tv_route_name).performClick();
        Intent line = shadowOf(app()).getNextStartedActivity();
        assertEquals("1路", line.getStringExtra("RouteName"));
        assertEquals("", line.getStringExtra("Direction"));

        BusPathMapActivity.start(guide(), new LatLng(36.06, 120.29), new LatLng(36.06, 120.34), "甲", "乙", result.getPaths().get(0), "1");
        BusPathMapActivity map = open(BusPathMapActivity.class);
        // The click listener is private in AMap, so each marker that carries an object is clicked
        // by calling it directly.
        Field click = AMap.class.getDeclaredField("markerClickListener");
        click.setAccessible(true);
        for (Marker marker : markers(map)) {
            if (marker.getObject() != null) {
                ((AMap.OnMarkerClickListener) click.get(((MapView) map.findViewById(R.id.map)).getMap())).onMarkerClick(marker);
            }
        }
        line = shadowOf(app()).getNextStartedActivity();
        assertEquals("1路", line.getStringExtra("RouteName"));
        assertEquals("", line.getStringExtra("Direction"));
    }

    /** A result of one path of these steps, as the route search gives it. */
    private static BusRouteResult scheme(String... steps) {
        // Each result has one path, with fixed duration, distances and cost; Gson reads the
        // single-quoted names and strings leniently.
        return new Gson().fromJson("{'paths':[{'steps':[" + String.join(",", steps) + "],'duration':900,"
                + "'busDistance':3000,'walkDistance':1000,'cost':2}]}", BusRouteResult.class);
    }

    private static String step(String walk, String ride) {
        // A null walk is written as the JSON literal null, and a null ride leaves busLines empty.
        return "{'walk':" + walk + ",'busLines':[" + (ride == null ? "" : ride) + "]}";
    }

    private static String point(double lat, double lng) {
        return "{'latitude':" + lat + ",'longitude':" + lng + "}";
    }

    private static String walk(double fromLat, double fromLng, double toLat, double toLng) {
        String from = point(fromLat, fromLng), to = point(toLat, toLng);
        // A walk is one step whose polyline joins its two points, with a fixed distance of 500 and
        // duration of 420.
        return "{'steps':[{'polyline':[" + from + "," + to + "],'instruction':'步行'}],'origin':" + from
                + ",'destination':" + to + ",'distance':500,'duration':420}";
    }

    /** A ride on line id between two stations on latitude 36.06. */
    private static String ride(String id, String board, double boardLng, String leave, double leaveLng) {
        // The line name is id路(board--leave), for example 1路(甲站--乙站); the stations and the
        // two-point polyline lie on latitude 36.06, with no stations passed.
        return "{'busLineId':'" + id + "','busLineName':'" + id + "路(" + board + "--" + leave + ")',"
                + "'departureBusStation':{'busStationName':'" + board + "','latLonPoint':" + point(36.06, boardLng) + "},"
                + "'arrivalBusStation':{'busStationName':'" + leave + "','latLonPoint':" + point(36.06, leaveLng) + "},"
                + "'passStations':[],'polyline':[" + point(36.06, boardLng) + "," + point(36.06, leaveLng) + "]}";
    }

    private static void pick(int flag, String name, double lat, double lng) {
        Tip tip = new Tip();
        tip.setName(name);
        tip.setPostion(new LatLonPoint(lat, lng));
        // The picker's choice travels through this static field; the message tells the guide to
        // read it.
        MyConstants.sTipSelected = tip;
        MessageManager.getInstance().sendMessege(flag);
        shadowOf(Looper.getMainLooper()).idle();
        // The guide has to clear the field after taking the tip, so that a later message cannot
        // reuse it.
        assertNull(MyConstants.sTipSelected);
    }
}
