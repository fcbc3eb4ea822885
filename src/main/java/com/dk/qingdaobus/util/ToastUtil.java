/*
 * Shows short or long toasts through the application context, so callers need no activity; empty
 * or null text shows nothing.
 */
package com.dk.qingdaobus.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.dk.qingdaobus.global.MyApplication;

/**
 * Toast工具类
 */

public class ToastUtil {

    public static void shortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void longToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        // Callers pass e.getMessage(), which may be null.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(MyApplication.getInstance(), msg, duration).show();
    }
}
