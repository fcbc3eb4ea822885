/*
 * Walks the app's start-up screens against the stub server. WelcomeActivity is built, and the main
 * looper is advanced two seconds past the splash before checking what appears. Whether a consent
 * dialog or the main screen follows depends on whether an AppUseRecord row exists for the
 * installed versionName, which records() and version() look up in the xUtils database. Each next
 * screen is built from the intent the previous one started, so the tests follow the same chain a
 * user would.
 */
package com.dk.qingdaobus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.bean.dbmodel.AppUseRecord;
import com.dk.qingdaobus.util.DbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the splash, the consent on a first run, the guide, and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    @Test
    public void firstRunAsksConsentThenGoesThroughTheGuideToMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the paused main looper by two seconds so that any work the splash posted with a
        // delay up to then runs; before this no dialog would be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No record exists yet for this versionName, which is what makes this a first run.
        assertEquals(0, records(welcome).size());

        dialog.findViewById(R.id.tv_ok).performClick();
        // Accepting saves exactly one record for the current versionName, so a later start takes
        // the straight-to-main path.
        assertEquals(1, records(welcome).size());
        assertTrue(welcome.isFinishing());
        Intent guide = shadowOf(welcome).getNextStartedActivity();
        // After consent the welcome screen finishes and hands over to the guide, not to the main
        // screen.
        assertEquals(NewUserGuideActivity.class.getName(), guide.getComponent().getClassName());

        NewUserGuideActivity guideActivity = Robolectric.buildActivity(NewUserGuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.tv_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentLinkOpensTheAgreementInTheWebview() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);

        Intent page = shadowOf(welcome).getNextStartedActivity();
        WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        assertEquals("服务协议", ((TextView) webview.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(welcome.getString(R.string.useragreement_url),
                shadowOf((WebView) webview.findViewById(R.id.webview)).getLastLoadedUrl());
        // The agreement page hides the share button.
        assertEquals(View.INVISIBLE, webview.findViewById(R.id.tv_share).getVisibility());
    }

    @Test
    public void backDuringTheSplashLeavesWithoutConsentOrMain() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back is pressed and the activity torn down before the looper moves on. Idling afterwards
        // shows that the delayed splash step opens neither the dialog nor any screen once the
        // activity is gone.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void laterRunGoesStraightToMain() throws Exception {
        // Saving a record with the current versionName beforehand makes WelcomeActivity treat this
        // as a later run.
        AppUseRecord record = new AppUseRecord();
        // The activity here is never set up; it is only a context from which version() reads the
        // package info.
        record.setVersionNumber(version(Robolectric.buildActivity(WelcomeActivity.class).get()));
        DbUtil.getInstance().getDbManager().save(record);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    private static List<AppUseRecord> records(WelcomeActivity activity) throws Exception {
        List<AppUseRecord> list = DbUtil.getInstance().getDbManager().selector(AppUseRecord.class)
                .where("VersionNumber", "=", version(activity)).findAll();
        // A null from findAll is turned into an empty list so that callers can call size() on it.
        return list == null ? java.util.Collections.emptyList() : list;
    }

    private static String version(WelcomeActivity activity) throws Exception {
        // The installed package's versionName is the key that records are stored and looked up
        // under.
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    }
}
