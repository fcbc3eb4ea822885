/*
 * Polls the saved arrival reminders on a 10-second loop driven by a Handler. onCreate starts the
 * loop. Each run reloads every ArriveRemind from the database and asks the server for that route's
 * real-time info at the reminder's station. When a matching bus turns up, the reminder is deleted
 * first and only then announced, with a notification that opens the route page and optional sound
 * and vibration.
 */
package com.dk.qingdaobus.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.dk.qingdaobus.R;
import com.dk.qingdaobus.activity.RouteInfoActivity;
import com.dk.qingdaobus.bean.RealTimeInfo;
import com.dk.qingdaobus.bean.dbmodel.ArriveRemind;
import com.dk.qingdaobus.util.DbUtil;
import com.dk.qingdaobus.util.NotificationUtils;
import com.dk.qingdaobus.util.RequestUtil;
import com.dk.qingdaobus.util.SharedPreferenceUtil;

import java.util.List;

/**
 * 到站提醒服务，由MyApplication绑定。每10秒查询每条提醒的线路到站信息，车辆距站点不超过设定站数时
 * 发出通知（按设置响铃、振动），然后删除这条提醒。
 */

public class RemindService extends Service {
    private static final int CHECK_INTERVAL = 10 * 1000;
    private final RemindBinder mBinder = new RemindBinder();
    private final Handler mHandler = new Handler();

    /**
     * Re-posts itself after each run until onDestroy removes it; checkReminds only starts the
     * requests, so the delay does not wait for their answers.
     */
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkReminds();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.post(checkTask);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(checkTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void checkReminds() {
        List<ArriveRemind> reminds = null;
        try {
            // A failed read is logged and skips this round; the next run tries again.
            reminds = DbUtil.getInstance().getDbManager().findAll(ArriveRemind.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reminds == null) {
            return;
        }
        for (ArriveRemind remind : reminds) {
            RequestUtil.getInstance().getRealTimeInfoAll(remind.getRouteID(), remind.getStationID(),
                    remind.isIsCombine() ? "1" : "0", list -> {
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // Only running buses count, as on the route page: not those at 0 stations
                        // and not the scheduled ("预计") ones.
                        for (RealTimeInfo info : list.get(0).getRealtimeInfoList()) {
                            // Example: with nextNum 3, a bus 2 stations away fires the reminder
                            // and one 4 away does not; the first match ends the scan.
                            if (info.getSpaceNum() > 0 && info.getSpaceNum() <= remind.getNextNum()
                                    && !info.getForeCastInfo1().contains("预计")) {
                                remindArrive(remind, info.getSpaceNum());
                                return;
                            }
                        }
                    });
        }
    }

    private void remindArrive(ArriveRemind remind, int spaceNum) {
        try {
            // If the delete fails, nothing is shown and the reminder is tried again next round;
            // once deleted, later runs no longer find it.
            DbUtil.getInstance().getDbManager().delete(remind);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, RouteInfoActivity.class);
        intent.putExtra("routeid", remind.getRouteID());
        intent.putExtra("stationid", remind.getStationID());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer reminder's
        // extras replace those of an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance();
        Uri ring = sp.getRemindSound() ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null;
        new NotificationUtils(this).sendNotification(getString(R.string.remind_title),
                getString(R.string.remind_content, remind.getRouteName(), spaceNum, remind.getStationName()),
                contentIntent, ring);
        // Vibrates at once for 500 ms, pauses 300 ms, then vibrates 500 ms; -1 means no repeat.
        if (sp.getRemindShake()) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{0, 500, 300, 500}, -1);
        }
    }

    public static class RemindBinder extends Binder {
    }
}
