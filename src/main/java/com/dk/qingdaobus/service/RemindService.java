package com.dk.qingdaobus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 到站提醒服务，由MyApplication绑定
 */

public class RemindService extends Service {
    private final RemindBinder mBinder = new RemindBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static class RemindBinder extends Binder {
    }
}
