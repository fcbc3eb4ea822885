package com.dk.qingdaobus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.dk.qingdaobus.RouteTestSupport;
import com.dk.qingdaobus.bean.dbmodel.ArriveRemind;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;

import java.time.Duration;
import java.util.List;

import static com.dk.qingdaobus.RouteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private DbManager db;

    @Before
    public void setUp() {
        RouteTestSupport.startCityAtTen();
        db = DbUtil.getInstance().getDbManager();
    }

    @After
    public void tearDown() {
        RouteTestSupport.restoreClock();
    }

    private void remind(String stationId, String stationName) throws Exception {
        ArriveRemind remind = new ArriveRemind();
        remind.setRouteID("1");
        remind.setRouteName("1路");
        remind.setStationID(stationId);
        remind.setStationName(stationName);
        remind.setNextNum(8);
        remind.setIsCombine(false);
        db.save(remind);
    }

    @Test
    public void aReminderFiresOnceItsBusIsNearAndIsThenCleared() throws Exception {
        // Every bus of 1路 comes to its last station within eight stations; none is on its way to
        // the first one.
        remind("108A", "东客站");
        remind("100A", "西港");
        Robolectric.buildService(RemindService.class).create().get();
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("到站提醒", shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().toString().matches("1路 还有\\d站到达东客站"));
        assertEquals("Notification_BusArrive_Voice", notification.getChannelId());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        List<ArriveRemind> left = db.findAll(ArriveRemind.class);
        assertEquals(1, left.size());
        assertEquals("100A", left.get(0).getStationID());

        // With sound and vibration off the next one comes silent, at the next check.
        SharedPreferenceUtil.getInstance().setRemindSound(false);
        SharedPreferenceUtil.getInstance().setRemindShake(false);
        ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        remind("108A", "东客站");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shadowOf(notifications).getAllNotifications().get(0).getChannelId().endsWith("Text"));
        assertEquals(1, db.findAll(ArriveRemind.class).size());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
