/*
 * Writes info-level logs under a fixed tag or a given one, only when the debug constant is on.
 */
package com.dk.qingdaobus.util;

import android.util.Log;

import com.dk.qingdaobus.MyConstants;

/**
 * 日志工具类，仅在调试时输出
 */

public class LogUtil {
    private static final String TAG = "qingdaobus";

    public static void show(String msg) {
        show(TAG, msg);
    }

    public static void show(String tag, String msg) {
        if (MyConstants.DEBUG) {
            // String.valueOf turns a null message into "null".
            Log.i(tag, String.valueOf(msg));
        }
    }
}
