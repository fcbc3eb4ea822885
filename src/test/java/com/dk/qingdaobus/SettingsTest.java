/*
 * Tests the Setting tab and the screens behind it (app settings, update check, reminders, more
 * services, feedback, lost and found, nearby places, recharge) under Robolectric against the
 * server's city data. The server's City object is kept in a field; the forced-update test edits
 * its Update map and puts the values back in a finally block, since the same started server serves
 * later tests. Clicks are checked by the intent they queue, by the latest toast or dialog, or by
 * values stored in preferences and the application object. Server answers are awaited with
 * waitFor, which runs the main looper until a condition holds.
 */
package com.dk.qingdaobus;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.andview.refreshview.XRefreshView;
import com.dk.qingdaobus.activity.AboutUsActivity;
import com.dk.qingdaobus.activity.AlertNewVersionFoundActivity;
import com.dk.qingdaobus.activity.AppSettingActivity;
import com.dk.qingdaobus.activity.ArroundQuickSearchActivity;
import com.dk.qingdaobus.activity.BusNewsListActivity;
import com.dk.qingdaobus.activity.CheckMoreServicesActivity;
import com.dk.qingdaobus.activity.FeedbackListActivity;
import com.dk.qingdaobus.activity.FeedbackNewActivity;
import com.dk.qingdaobus.activity.FindLostListActivity;
import com.dk.qingdaobus.activity.FindlostCreateActivity;
import com.dk.qingdaobus.activity.MainActivity;
import com.dk.qingdaobus.activity.RechargeActivity;
import com.dk.qingdaobus.activity.RemindSettingActivity;
import com.dk.qingdaobus.activity.WebviewActivity;
import com.dk.qingdaobus.bean.BusCompInfoSummary;
import com.dk.qingdaobus.bean.FeedBInfo;
import com.dk.qingdaobus.bean.InquiryGood;
import com.dk.qingdaobus.global.MyApplication;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.City;
import stubserver.StubServer;

/**
 * The Setting tab and the screens behind it, against the stub server's city: two lost goods, two
 * inquiries, feedback types 建议/投诉/表扬, POI classes round the default position.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Mutable data of the running server; changes here are seen by the app's next request.
     */
    private City city;

    @Before
    public void startServer() {
        city = StubServer.ensureStarted();
    }

    @Test
    public void settingTabOpensItsScreensSharesAndShowsTheNewsDot() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settingTab clears the intents queued at start, so the first one read below belongs to
        // the first click.
        View tab = settingTab(main);
        // ids and opened are paired by index and must have the same length.
        int[] ids = {R.id.ll_feedback, R.id.ll_lost, R.id.rl_businfo, R.id.ll_arround, R.id.tv_setting, R.id.tv_help,
                R.id.tv_more_service, R.id.ll_about_us};
        Class<?>[] opened = {FeedbackListActivity.class, FindLostListActivity.class, BusNewsListActivity.class,
                ArroundQuickSearchActivity.class, AppSettingActivity.class, WebviewActivity.class,
                CheckMoreServicesActivity.class, AboutUsActivity.class};
        // Each click is checked against the intent it queued; getNextStartedActivity removes it,
        // so the next click starts from an empty queue.
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        tab.findViewById(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View dot = tab.findViewById(R.id.img_busnewspoint);
        // The news dot starts hidden because no unread news is stored yet.
        assertEquals(View.GONE, dot.getVisibility());
        // The news refresh stores the server's unread news and sends message 0.
        RequestUtil.getInstance().refreshNews();
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void appSettingsOpenTheirScreensAndSayTheVersionIsTheLatest() throws Exception {
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // The collect and SDK entries both open the web screen, with different pages.
        int[] ids = {R.id.tv_remind, R.id.tv_offlinemap, R.id.tv_collect, R.id.tv_sdk};
        Class<?>[] opened = {RemindSettingActivity.class, OfflineMapActivity.class, WebviewActivity.class, WebviewActivity.class};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        TextView privacy = settings.findViewById(R.id.tv_privacy);
        // Each clickable span in the privacy text is invoked directly and must open the web
        // screen; a text with no spans would check nothing.
        for (ClickableSpan link : ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)) {
            link.onClick(privacy);
            assertEquals(WebviewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        settings.findViewById(R.id.tv_update).performClick();
        // The update check against the server's unchanged versions answers with the latest-version
        // toast.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forcedUpdateExitClosesTheApp() throws Exception {
        // Both the newest and the minimum edition are raised to 9.0.0, which the test expects to
        // be above the app's own, so the update is forced.
        Map<String, String> update = city.Update;
        String edition = update.get("EditionNum"), min = update.get("MinEdition");
        update.put("EditionNum", "9.0.0");
        update.put("MinEdition", "9.0.0");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settingTab(main).findViewById(R.id.tv_setting).performClick();
            Intent toSettings = shadowOf(main).getNextStartedActivity();
            AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class, toSettings).setup().get();
            settings.findViewById(R.id.tv_update).performClick();
            // peekNextStartedActivity leaves the intent queued, so the wait can poll it and the
            // next line still takes it.
            waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
            Intent toAlert = shadowOf(settings).getNextStartedActivity();
            assertEquals(AlertNewVersionFoundActivity.class.getName(), toAlert.getComponent().getClassName());

            AlertNewVersionFoundActivity alert = Robolectric.buildActivity(AlertNewVersionFoundActivity.class, toAlert).setup().get();
            // The exit button sets RESULT_OK; Robolectric does not pass results back by itself, so
            // receiveResult hands it to settings, then settings' result to main, each finishing in
            // turn.
            alert.findViewById(R.id.tv_left).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
            shadowOf(settings).receiveResult(toAlert, Activity.RESULT_OK, shadowOf(alert).getResultIntent());
            assertTrue(settings.isFinishing());
            shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
            assertTrue(main.isFinishing());
        } finally {
            // Putting the versions back keeps later tests' update checks on the original values.
            update.put("EditionNum", edition);
            update.put("MinEdition", min);
        }
    }

    @Test
    public void remindSettingsAreKeptAndStationsAheadStayFromOneToFive() {
        RemindSettingActivity remind = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        ((Switch) remind.findViewById(R.id.sw_sound)).setChecked(false);
        ((Switch) remind.findViewById(R.id.sw_shake)).setChecked(false);
        // The count stays within 1 to 5, so six steps in one direction reach the end from any
        // start: six adds give 5, six removals give 1.
        for (int i = 0; i < 6; i++) {
            remind.findViewById(R.id.img_add).performClick();
        }
        assertEquals(5, SharedPreferenceUtil.getInstance().getRemindStationNum());
        for (int i = 0; i < 6; i++) {
            remind.findViewById(R.id.img_dec).performClick();
        }
        // Both the shown number and the stored preference must stop at 1.
        assertEquals("1", ((TextView) remind.findViewById(R.id.tv_stationnum)).getText().toString());
        assertEquals(1, SharedPreferenceUtil.getInstance().getRemindStationNum());
        // Turning the switches off is stored straight away, without any save button.
        assertFalse(SharedPreferenceUtil.getInstance().getRemindSound());
        assertFalse(SharedPreferenceUtil.getInstance().getRemindShake());
    }

    @Test
    public void moreServicesEachOpenTheirScreenAndRouteNewsOpensTheNewsList() {
        CheckMoreServicesActivity more = Robolectric.buildActivity(CheckMoreServicesActivity.class).setup().get();
        // Lets the grid lay out its children, so getChildCount counts the five entries.
        idle();
        RecyclerView grid = more.findViewById(R.id.more_services_rv);
        Class<?>[] opened = {FeedbackListActivity.class, BusNewsListActivity.class, ArroundQuickSearchActivity.class,
                FindLostListActivity.class, BusNewsListActivity.class};
        assertEquals(opened.length, grid.getChildCount());
        // The rent-car entry first, so that 线路动态 must set the news type again.
        grid.getChildAt(4).performClick();
        // Takes the rent-car entry's intent off the queue so the loop starts clean.
        shadowOf(more).getNextStartedActivity();
        for (int i = 0; i < opened.length; i++) {
            grid.getChildAt(i).performClick();
            Intent intent = shadowOf(more).getNextStartedActivity();
            assertEquals(opened[i].getName(), intent.getComponent().getClassName());
            // Entry 1 is the route news: the list it opens must be titled with the type "0" text.
            if (i == 1) {
                BusNewsListActivity news = Robolectric.buildActivity(BusNewsListActivity.class, intent).setup().get();
                assertEquals(news.getString(BusCompInfoSummary.getTypeTextString("0")),
                        ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
            }
        }
    }

    @Test
    public void feedbackRefusesAnEmptyTextThenListsWhatWasSentAndStopsRefreshing() throws Exception {
        // A one-slot array lets the lambda set a flag the test can read.
        boolean[] typesStored = {false};
        // The feedback types are stored first, since the new-feedback screen needs them.
        RequestUtil.getInstance().getTypeEntry(s -> typesStored[0] = true);
        waitFor(() -> typesStored[0]);

        FeedbackNewActivity empty = Robolectric.buildActivity(FeedbackNewActivity.class).setup().get();
        // An empty text is refused with the input toast and the screen stays open.
        empty.findViewById(R.id.btn_submit).performClick();
        assertEquals(empty.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        for (String text : new String[]{"站牌字太小", "车内空调太冷"}) {
            FeedbackNewActivity create = Robolectric.buildActivity(FeedbackNewActivity.class).setup().get();
            ((EditText) create.findViewById(R.id.edt_content)).setText(text);
            create.findViewById(R.id.btn_submit).performClick();
            // The screen finishes only after the server accepts the feedback, with RESULT_OK.
            waitFor(create::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        }

        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        // Newest first; other tests may have sent feedback to the same server before.
        waitFor(() -> listView.getAdapter().getCount() >= 2);
        assertEquals("车内空调太冷", ((FeedBInfo) listView.getAdapter().getItem(0)).getContent());
        assertEquals("站牌字太小", ((FeedBInfo) listView.getAdapter().getItem(1)).getContent());
        XRefreshView refresh = list.findViewById(R.id.xrefreshview);
        refresh.startRefresh();
        // The header's first child shows the finished text once the refresh ends.
        waitFor(() -> "刷新完成".contentEquals(((TextView) refresh.getChildAt(0)).getText()));
    }

    @Test
    public void lostAndFoundShowsInquiriesFirstListsBothPagesDialsAndListsAPostedInquiry() throws Exception {
        FindLostListActivity lost = Robolectric.buildActivity(FindLostListActivity.class).setup().get();
        // The inquiries page, index 0, is shown first, with its tab in the selected colour.
        assertEquals(0, ((ViewPager) lost.findViewById(R.id.vp_content)).getCurrentItem());
        assertEquals(lost.getColor(R.color.tab_item_selected), ((TextView) lost.findViewById(R.id.tv_tab_left)).getCurrentTextColor());
        ListView goods = lost.findViewById(R.id.lv_loster);
        waitFor(() -> goods.getAdapter().getCount() == 2);

        lost.findViewById(R.id.iv_call).performClick();
        // Picks the first number of the dialog's list, which must match the first entry of
        // PHONE_NO in a dial intent.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent dial = shadowOf(lost).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + MyConstants.PHONE_NO[0], dial.getDataString());

        lost.findViewById(R.id.iv_add).performClick();
        Intent toCreate = shadowOf(lost).getNextStartedActivity();
        FindlostCreateActivity create = Robolectric.buildActivity(FindlostCreateActivity.class, toCreate).setup().get();
        ((EditText) create.findViewById(R.id.edt_title)).setText("寻找蓝色水杯");
        ((EditText) create.findViewById(R.id.edt_tel)).setText("00000000003");
        create.findViewById(R.id.btn_submit).performClick();
        // The create screen finishes once the server accepts the posting.
        waitFor(create::isFinishing);

        FindLostListActivity again = Robolectric.buildActivity(FindLostListActivity.class).setup().get();
        ListView inquiries = again.findViewById(R.id.lv_lost);
        // At least three: the two seeded inquiries plus this one; earlier runs against the same
        // server can add more.
        waitFor(() -> inquiries.getAdapter().getCount() >= 3);
        assertEquals("寻找蓝色水杯", ((InquiryGood) inquiries.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void nearbyPlacesListTheClassesDistrictsAndThePlacesOfAClassOrAKey() throws Exception {
        ArroundQuickSearchActivity arround = Robolectric.buildActivity(ArroundQuickSearchActivity.class).setup().get();
        AdapterView<?> classes = arround.findViewById(R.id.gv_classify);
        AdapterView<?> districts = arround.findViewById(R.id.gv_district);
        // The classes, the districts and one banner child all arrive from the server, so all three
        // are awaited.
        waitFor(() -> classes.getAdapter() != null && districts.getAdapter() != null
                && ((android.view.ViewGroup) arround.findViewById(R.id.ll_banner)).getChildCount() == 1);
        assertEquals("餐饮", classes.getAdapter().getItem(0));
        ListView places = arround.findViewById(R.id.lv_poi);
        // 餐饮 near the default position: 老街饭庄 is within reach, 东客站美食城 is not.
        classes.performItemClick(null, 0, 0);
        waitFor(() -> places.getAdapter().getCount() > 0);
        // Only one place of the class lies within reach of the default position.
        assertEquals(1, places.getAdapter().getCount());
        assertEquals("老街饭庄", places.getAdapter().getItem(0));

        ((EditText) arround.findViewById(R.id.edt_search)).setText("公园");
        arround.findViewById(R.id.tv_search).performClick();
        waitFor(() -> "海滨公园".equals(places.getAdapter().getItem(0)));
    }

    @Test
    public void rechargeOrdersThroughAlipayWhichAnswersUnpaidSoNothingIsRecharged() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Choosing the ll_alipay option with no amount is refused with the amount toast.
        recharge.findViewById(R.id.ll_alipay).performClick();
        recharge.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.ll_wechat).performClick();
        ((EditText) recharge.findViewById(R.id.edt_money)).setText("10");
        // With an amount, the ll_wechat option answers with a not-yet-open toast and places no
        // order.
        recharge.findViewById(R.id.btn_save).performClick();
        assertEquals("微信支付稍后开放", ShadowToast.getTextOfLatestToast());

        recharge.findViewById(R.id.ll_alipay).performClick();
        recharge.findViewById(R.id.btn_save).performClick();
        // The order placed through the ll_alipay option is kept on the application object, so it
        // is read from there.
        MyApplication application = (MyApplication) recharge.getApplication();
        waitFor(() -> application.reChargeOrder != null);
        assertTrue(application.reChargeOrder.getZfNo().startsWith("QD"));
        assertEquals("0", application.reChargeOrder.getRechargeType());
        assertEquals(10.0, application.reChargeOrder.getAmount(), 0);
        // Gives the payment answer time to arrive; since it reports unpaid, the screen must stay
        // open.
        Thread.sleep(500);
        idle();
        assertFalse(recharge.isFinishing());
    }

    /** The Setting tab's view, once the location permission request of the start is put aside. */
    private static View settingTab(MainActivity main) {
        // Removes intents queued while the activity started, so callers read only intents from
        // their own clicks.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tv_tab_setting).performClick();
        idle();
        // The idle() above lets the tab switch commit, so the fragment tagged "setting" exists and
        // has a view.
        return main.getSupportFragmentManager().findFragmentByTag("setting").getView();
    }

    private static void idle() {
        // Runs tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's requests to the stub server come back until the condition holds. */
}
