/*
 * Sends and recognises in-app broadcasts that carry one integer flag, wrapping
 * LocalBroadcastManager. Each message is an Intent with one fixed action, with the flag stored
 * under one fixed extra key. Receivers register with getIntentFilter() and read the value back
 * with getFlag(). The single instance is built the first time getInstance() is called, so the
 * application object must exist by then.
 */
package com.dk.qingdaobus.util;

import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dk.qingdaobus.global.MyApplication;

/**
   * 消息管理
   */

public class MessageManager {

    /**
     * Flag values passed to sendMessege and returned by getFlag; 14 and 15 are not used, so the
     * values are not contiguous.
     */
    public static final int NEWS_REFRESHED = 0;
    public static final int FAVORITE_CHANGED_DETAIL = 1;
    public static final int FAVORITE_CHANGED_NEARBY = 2;
    public static final int FAVORITE_CHANGED_FAVORITE = 3;
    public static final int LOCATION_CHANGED = 4;
    public static final int LOGIN_STATUS_CHANGED = 5;
    public static final int FAVORITE_PLACE_CHANGED = 6;
    public static final int SEARCH_RECORD_CHANGED = 7;
    public static final int SET_LOCATION_FROM = 8;
    public static final int SET_LOCATION_TO = 9;
    public static final int LOCATION_HOME = 10;
    public static final int LOCATION_COMPANY = 11;
    public static final int SET_MY_LOCATION_FROM = 12;
    public static final int SET_MY_LOCATION_TO = 13;
    public static final int UPDATE_NEARBY_LIST = 16;
    public static final int USER_PHOTO_CHANGED = 17;
    public static final int SET_BEER = 18;
    public static final int HOME_TAB_STATION = 19;
    public static final int HOME_TAB_PAY = 20;
    public static final int HOME_TAB_CUSTOMIZE = 21;

    /**
     * Sending, filtering and reading all depend on this key and action, so changing either one
     * affects every sender and receiver together.
     */
    private String mKey = "flag";
    private String mAction = "com.dk.qingdaobus";
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mIntentFilter;

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: JVM class initialisation creates the instance lazily and only once,
         * without explicit locking.
         */
        private static final MessageManager INSTANCE = new MessageManager();
    }

    /**
     * 构造方法(私有化)
     */
    private MessageManager() {
        // The filter matches only the action, so every receiver registered with it gets every flag
        // and must switch on getFlag.
        mIntentFilter = new IntentFilter(mAction);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance());
    }

    /**
     * 单例模式
     */
    public static MessageManager getInstance() {
        return MessageManager.SingletonHolder.INSTANCE;
    }

    /**
     * 发送消息
     *
     * @param flag 标识
     */
    public void sendMessege(int flag) {
        Intent intent = new Intent(mAction);
        intent.putExtra(mKey, flag);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 获取标识
     *
     * @param intent 意图
     */
    public int getFlag(Intent intent) {
        // Returns -1 when the extra is missing, a value that none of the flag constants use.
        return intent.getIntExtra(mKey, -1);
    }

    /**
     * 获取意图过滤器
     */
    public IntentFilter getIntentFilter() {
        return mIntentFilter;
    }

}
