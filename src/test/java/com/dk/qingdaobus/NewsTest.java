/*
 * Tests the news tab, the news list and detail screens, the about page and the in-app web screen
 * against the server's news data under Robolectric. The server is started before each test;
 * screens are started either by clicking inside MainActivity or by calling a screen's start method
 * on a bare host activity and building the target from the intent that host queued. Async answers
 * are awaited with waitFor, which runs the main looper until a condition holds. Read flags written
 * on tap are checked on screen after the list is reloaded from the server and, for route lists, in
 * what a filtered list keeps.
 */
package com.dk.qingdaobus;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.activity.AboutUsActivity;
import com.dk.qingdaobus.activity.BusNewsDetailActivity;
import com.dk.qingdaobus.activity.BusNewsListActivity;
import com.dk.qingdaobus.activity.MainActivity;
import com.dk.qingdaobus.activity.WebviewActivity;
import com.dk.qingdaobus.bean.BusCompInfoSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * News and web pages against the stub server's news: type 14 holds 新能源公交车全面投入运营 (ID 10)
 * and 公交集团开展安全生产月活动 (ID 9); type 0 holds 2路夜间加密班次 (ID 2, route 2) and
 * 1路因道路施工临时绕行 (ID 1, routes 1 and 101, station 老街); type 10 is the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Root of the server; every expected page address is built from it so a moved port only
     * changes here.
     */
    private static final String BASE = "http://127.0.0.1:18080/";

    /**
     * Only the server is started; these tests do not shift the clock.
     */
    @Before
    public void startServer() {
        StubServer.ensureStarted();
    }

    @Test
    public void newsTabMarksTheTappedItemReadAcrossARefreshAndOpensItsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_news).performClick();
        idle();
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("news");
        RecyclerView list = news.getView().findViewById(R.id.rv_content);
        // The type 14 news has two items, so two rows once the server answers.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // Building the web screen from the queued intent checks what the tap passed on: the title
        // and the page address with item ID 10.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        assertEquals("新能源公交车全面投入运营", text(web, R.id.tv_title));
        assertEquals(BASE + "PubInformation?pulishid=10", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // A refresh reloads from the server and the read flag comes back from the database: the
        // dot the tap hid is shown again here so that only the new bind can hide it.
        ((XRefreshView) news.getView().findViewById(R.id.xr_content)).startRefresh();
        list.getChildAt(0).findViewById(R.id.iv_new).setVisibility(View.VISIBLE);
        // Row 0 was tapped, so the rebind must hide its dot again; row 1 was never tapped and
        // keeps its dot.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.iv_new).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_new).getVisibility());
    }

    @Test
    public void webPageShowsProgressGoesBackThroughItsHistoryAndSharesWhenAsked() {
        WebviewActivity.start(host(), "使用手册", BASE + "userguide.html");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        WebView webview = web.findViewById(R.id.webview);
        ProgressBar progress = web.findViewById(R.id.mProgressBar);
        // The progress callbacks are called directly through the chrome client the screen
        // installed: 40 sets the bar, 100 hides it.
        shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // A followed link stays in the page; back returns to the first page before closing.
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, BASE + "safety.html"));
        assertEquals(BASE + "safety.html", shadowOf(webview).getLastLoadedUrl());
        // setCanGoBack decides the branch: with history, back calls goBack once and keeps the
        // screen; without it, back finishes the screen.
        shadowOf(webview).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(webview).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // The share control on this screen opens a dialog.
        web.findViewById(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Without a title or a share, and with the scheme left out.
        WebviewActivity.start(host(), "", "127.0.0.1:18080/privacy.html", false);
        WebviewActivity plain = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.tv_share).getVisibility());
        assertEquals(BASE + "privacy.html", shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void newsListMarksTheTappedItemReadOpensItsDetailAndFiltersByRoute() throws Exception {
        // Type "0" with a null route means the whole list, titled with the bus news string.
        BusNewsListActivity.start(host(), "0", null);
        BusNewsListActivity activity = Robolectric.buildActivity(BusNewsListActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bus_news), text(activity, R.id.tv_title));
        ListView list = activity.findViewById(R.id.listview);
        // Both type 0 items arrive; the route 1 item sits at position 1.
        waitFor(() -> list.getCount() == 2);
        assertEquals("1路因道路施工临时绕行", ((BusCompInfoSummary) list.getItemAtPosition(1)).getTitle());
        // performItemClick with a null view and position 1 is enough to mark the adapter's item
        // read before any redraw.
        list.performItemClick(null, 1, 1);
        assertTrue(((BusCompInfoSummary) list.getItemAtPosition(1)).isRead());
        // Lets the list redraw so the dots reflect the new flag: row 0 keeps its dot, row 1 loses
        // it.
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_new).getVisibility());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusNewsDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Route 1's only item is read now; route 2 keeps its unread item. The stored items show first.
        assertEquals(0, routeList("1").getCount());
        // Route 2's unread item survives the filter and comes first.
        ListView route2 = routeList("2");
        assertEquals("2路夜间加密班次", ((BusCompInfoSummary) route2.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void newsDetailShowsTheItemItsBodyAndShares() throws Exception {
        // analysisJson parses a JSON array into summaries; the first one carries an ID, a time, a
        // route and a station.
        BusCompInfoSummary summary = BusCompInfoSummary.analysisJson("[{\"ID\":\"1\",\"Title\":\"1路因道路施工临时绕行\","
                + "\"RealeaseTime\":\"2026-12-10 08:00:00\",\"RouteName\":\"1路\",\"StationName\":\"老街\"}]").get(0);
        Activity host = host();
        BusNewsDetailActivity.start(host, summary);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Only create() runs first, so the loading dialog can be seen open before the body is
        // fetched.
        ActivityController<BusNewsDetailActivity> controller = Robolectric.buildActivity(BusNewsDetailActivity.class, intent).create();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BusNewsDetailActivity detail = controller.start().resume().visible().get();
        assertEquals("1路因道路施工临时绕行", text(detail, R.id.tv_newstitle));
        assertEquals("2026-12-10 08:00:00", text(detail, R.id.tv_newsdate));
        assertEquals("老街", text(detail, R.id.tv_stationtag));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_tags).getVisibility());
        WebView body = detail.findViewById(R.id.wv_content);
        // The body is handed over as it is, its colour's "#" included, not as a URL's data.
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p style='color:#c00'>1路因道路施工临时绕行，详情请咨询公交服务热线"));
        // The loading dialog closes once the body is handed to the WebView.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The right-hand icon opens the share dialog.
        detail.findViewById(R.id.iv_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An item without an ID keeps its header and says the body can't be loaded.
        intent.putExtra("summary", BusCompInfoSummary.analysisJson("[{\"Title\":\"无正文\"}]").get(0));
        BusNewsDetailActivity empty = Robolectric.buildActivity(BusNewsDetailActivity.class, intent).setup().get();
        assertEquals("无正文", text(empty, R.id.tv_newstitle));
        // With no route or station, the tag row is hidden; with no ID, the loading error toast is
        // shown.
        assertEquals(View.GONE, empty.findViewById(R.id.ly_tags).getVisibility());
        assertEquals(empty.getString(R.string.msg_loading_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsTheBodyOfTheFirstType10Item() throws Exception {
        Activity host = host();
        AboutUsActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.about_us), text(about, R.id.tv_title));
        WebView body = about.findViewById(R.id.wv_content);
        // The about page's body arrives from the server, so the loaded data is polled.
        waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("本市公交集团负责全市公交线路的运营与服务"));
    }

    /** Opens the type 0 list filtered by the route, shows what is stored, then waits for the server's answer. */
    private static ListView routeList(String routeId) throws Exception {
        BusNewsListActivity.start(host(), "0", routeId);
        ActivityController<BusNewsListActivity> controller = Robolectric.buildActivity(BusNewsListActivity.class).create();
        ListView list = controller.get().findViewById(R.id.listview);
        // After create() alone, the stored items fill the list with both type 0 items before any
        // filter from the server applies.
        assertEquals(2, list.getCount());
        controller.start().resume().visible();
        // The server's answer for the route replaces the stored items; for route 1 the count drops
        // from 2 to 0.
        waitFor(() -> list.getCount() < 2);
        return list;
    }

    /** The screen that a page is started from. */
    private static Activity host() {
        // A bare activity, so every intent a start method fires can be read from its shadow
        // without other screens in the way.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Moves the main looper's clock 20 milliseconds, so tasks posted with a short delay also
        // run, unlike a plain idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app's requests to the stub server come back until the condition holds. */
}
