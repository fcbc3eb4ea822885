/*
 * Drives the Home tab of MainActivity under Robolectric, with the default time zone shifted before
 * each test so the local hour is ten, and put back after it. Each test calls startMain first,
 * which builds the activity through to visible and keeps the controller, the activity and the home
 * fragment's root view in fields for the rest of the test. Checks read the intents the activity
 * queues, the latest toast and rows read back from the app's database. Server answers arrive
 * asynchronously, so waitFor runs the main looper until a condition holds, failing after 15
 * seconds.
 */
package com.dk.qingdaobus;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.SliderLayout;
import com.dk.qingdaobus.activity.BusNewsDetailActivity;
import com.dk.qingdaobus.activity.BusNewsListActivity;
import com.dk.qingdaobus.activity.FeedbackListActivity;
import com.dk.qingdaobus.activity.FindLostListActivity;
import com.dk.qingdaobus.activity.MainActivity;
import com.dk.qingdaobus.activity.RouteGuideActivity;
import com.dk.qingdaobus.activity.RouteInfoActivity;
import com.dk.qingdaobus.activity.SearchTotalActivity;
import com.dk.qingdaobus.activity.StationInfoActivity;
import com.dk.qingdaobus.activity.StationMapActivity;
import com.dk.qingdaobus.activity.WebviewActivity;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.bean.MessageEvent;
import com.dk.qingdaobus.bean.StationInfo;
import com.dk.qingdaobus.bean.dbmodel.FavoriteStation;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.RequestUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The Home tab against the stub server's city: its weather (多云, 18℃), its home-page news, its
 * two home banners, and favourites at 人民广场 (routes 1 and 2) and 中心医院 (route 2).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Kept so that the favourites test can pause, stop, restart and resume the same activity
     * instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of the fragment tagged "home"; every view lookup goes through it, so only that
     * tab's views are found.
     */
    private View home;

    /**
     * The clock shift must happen before the activity is built, because the app reads the hour
     * when it asks for service data.
     */
    @Before
    public void setUp() {
        RouteTestSupport.startCityAtTen();
    }

    /**
     * Restoring the zone matters because TimeZone.setDefault is process-wide; without it, later
     * tests in the same JVM keep the shifted clock.
     */
    @After
    public void tearDown() {
        RouteTestSupport.restoreClock();
    }

    /**
     * Must run before any use of main or home; setup() takes the activity through create, start,
     * resume and visible.
     */
    private void startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("home");
        // Fails fast if a different tab is shown first, since every lookup below assumes the home
        // view.
        assertTrue(fragment.isVisible());
        home = fragment.getView();
    }

    @Test
    public void homeIsTheFirstTabWithTheLiveWeatherAndItsSearchBarOpensTheSearch() {
        startMain();
        TextView temperature = home.findViewById(R.id.tv_temperature);
        // The weather comes from the server after the view is built, so the text is polled rather
        // than read once.
        waitFor(() -> temperature.getText().toString().equals("18℃"));
        ImageView weather = home.findViewById(R.id.iv_weather);
        // getCreatedFromResId tells which drawable resource the icon was loaded from, here the
        // cloudy one.
        assertEquals(R.drawable.weather_cloudy, shadowOf(weather.getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.tv_search).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later check sees only
        // what was started after it.
        assertEquals(SearchTotalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTickerRotatesTheStoredHomeNewsAndATapMarksItReadAndOpensIt() throws Exception {
        startMain();
        TextView ticker = home.findViewById(R.id.tv_newsinfo);
        // The news arrives after the tab is built; message 0 refreshes the ticker.
        RequestUtil.getInstance().refreshNews();
        // Each pass moves the main looper's clock 10 seconds, enough for the ticker's timer to
        // fire and show the stored news.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return ticker.getText().length() > 0;
        });
        String first = ticker.getText().toString().trim();
        // One more 10-second step should turn the ticker once; the texts differ only if at least
        // two home-page items are stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotEquals(first, ticker.getText().toString().trim());

        // The tap opens whichever item is showing now, so the expected title is read from the
        // ticker itself after the click.
        ticker.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BusNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        BusCompInfoSummary summary = detail.getParcelableExtra("summary");
        assertEquals(ticker.getText().toString().trim(), summary.getTitle());
        assertEquals("1", summary.getHomePage());
        // The read flag is checked in the database, not on the parcel, so this proves the tap
        // wrote it back.
        assertTrue(DbUtil.getInstance().getDbManager().selector(BusCompInfoSummary.class)
                .where("ID", "=", summary.getID()).findFirst().isRead());

        // The ticker stops with the tab's view and turns once a tick when the view is rebuilt.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("home");
        // commitNow detaches at once, destroying the fragment's view while the fragment object
        // stays alive to be read.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        int ticks = ticks(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // 20 seconds would give two ticks if the timer still ran; an unchanged count shows it
        // stopped with the view.
        assertEquals(ticks, ticks(fragment));
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Runs whatever the reattach posted before the count is sampled, so the baseline is taken
        // after the timer restarts.
        shadowOf(Looper.getMainLooper()).idle();
        ticks = ticks(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // An exact +1 over 10 seconds: a timer from the earlier view still running alongside the
        // new one would add two.
        assertEquals(ticks + 1, ticks(fragment));
    }

    /**
     * getDeclaredField looks only at the fragment's own class, so this throws NoSuchFieldException
     * if the int field is declared in a superclass.
     */
    private static int ticks(Fragment home) throws Exception {
        Field count = home.getClass().getDeclaredField("count");
        count.setAccessible(true);
        return count.getInt(home);
    }

    @Test
    public void aScannedTextThatNoAppOpensIsSaidToBeInvalid() {
        startMain();
        // With checkActivities on, startActivity throws when no activity resolves the intent,
        // which is how plain text like "hello" reaches the invalid-code toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MessageEvent scan = new MessageEvent();
        scan.code = MessageEvent.Code.Home_ScanCode;
        scan.message = "hello";
        // The scan result goes through the default EventBus; idle() then runs the handling posted
        // to the main thread.
        EventBus.getDefault().post(scan);
        idle();
        // The toast's text is read from the message TextView in its view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("二维码无效！", toast.getText().toString());
    }

    @Test
    public void theServersTwoBannersCycleAndOpenTheirLinks() {
        startMain();
        SliderLayout slider = home.findViewById(R.id.hvp_ad);
        // The placeholder gives way to the first banner, then the slider turns to the second.
        waitFor(() -> banner(slider, "banner2"));
        slider.getCurrentSlider().getView().performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The second banner's link carries the openBrowser flag, so it goes to an external
        // ACTION_VIEW; the first opens inside WebviewActivity.
        assertTrue(browser.getDataString().endsWith("&openBrowser=1"));

        waitFor(() -> banner(slider, "banner1"));
        slider.getCurrentSlider().getView().performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
    }

    /**
     * Before the slides are added there may be no current slider, which counts as not yet showing
     * the image.
     */
    private static boolean banner(SliderLayout slider, String image) {
        String url = slider.getCurrentSlider() == null ? null : slider.getCurrentSlider().getUrl();
        return url != null && url.endsWith("/" + image + ".png");
    }

    @Test
    public void theMenuOpensEachScreenAndSwitchesToTheStationTab() {
        startMain();
        GridView menu = home.findViewById(R.id.gv_menu);
        // Slot 0 is null because item 0 switches tabs instead of starting a screen; the loop
        // starts at 1 and checks items 1 to 5.
        Class<?>[] opened = {null, RouteGuideActivity.class, StationMapActivity.class, BusNewsListActivity.class,
                FindLostListActivity.class, FeedbackListActivity.class};
        // Eight items: 0 switches tab, 1 to 5 start screens, 6 shows a toast; item 7 is not
        // clicked here.
        assertEquals(8, menu.getAdapter().getCount());
        for (int i = 1; i < opened.length; i++) {
            // getView with a null convertView builds a fresh item view carrying the adapter's
            // click handling.
            menu.getAdapter().getView(i, null, menu).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // 出行 has no screen in the app.
        menu.getAdapter().getView(6, null, menu).performClick();
        idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("正在开发中，敬请期待！", toast.getText().toString());

        menu.getAdapter().getView(0, null, menu).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("station").isVisible());
    }

    @Test
    public void favouritesShowEachStationWithTheArrivalsOfItsRoutesAndOpenThem() throws Exception {
        // Two rows at station 104A, saved before the tab loads, are expected to make a single list
        // entry with two routes.
        favorite("1", "1路", "104A", "人民广场");
        favorite("2", "2路", "104A", "人民广场");
        startMain();
        ListView list = home.findViewById(R.id.lv_favorite);
        // A station added while the tab is away shows when it comes back.
        controller.pause().stop();
        favorite("2", "2路", "204A", "中心医院");
        controller.restart().resume();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        // The arrival time is filled in after the server answers, as a number followed by the
        // minutes sign.
        waitFor(() -> ((TextView) first.findViewById(R.id.tv_time_left)).getText().toString().matches("\\d+分"));
        assertTrue(((TextView) first.findViewById(R.id.tv_destination)).getText().toString().startsWith("开往"));
        // One child per route saved at 104A, so two.
        assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.ly_realtime)).getChildCount());

        first.findViewById(R.id.ly_stationtitle).performClick();
        Intent station = shadowOf(main).getNextStartedActivity();
        assertEquals(StationInfoActivity.class.getName(), station.getComponent().getClassName());
        // The station entry carries its ID to the station screen; the second entry's route opens
        // route 2's screen.
        assertEquals("104A", ((StationInfo) station.getParcelableExtra("station")).getStationID());
        list.getChildAt(1).findViewById(R.id.ll_route).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteInfoActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("2", route.getStringExtra("routeid"));
    }

    @Test
    public void withNoFavouritesTheTipLeadsToTheStationTab() throws Exception {
        // A favourite is saved first so the tab starts with a list, then it is emptied and
        // refreshed to reach the empty state.
        favorite("3", "3路", "300A", "新城");
        startMain();
        DbUtil.getInstance().getDbManager().delete(FavoriteStation.class);
        // The refresh click rereads the now empty table, showing the tip and leaving the adapter
        // with zero rows.
        home.findViewById(R.id.tv_refresh_favorite).performClick();
        idle();
        View none = home.findViewById(R.id.ll_no_favorite);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(0, ((ListView) home.findViewById(R.id.lv_favorite)).getAdapter().getCount());

        none.performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("station").isVisible());
    }

    /**
     * Each call saves one row; stations repeat across calls when only the route differs.
     */
    private static void favorite(String routeID, String routeName, String stationID, String stationName) throws Exception {
        FavoriteStation fs = new FavoriteStation();
        fs.setRouteID(routeID);
        fs.setRouteName(routeName);
        fs.setStationID(stationID);
        fs.setStationName(stationName);
        DbUtil.getInstance().getDbManager().save(fs);
    }

    /**
     * Runs tasks already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
