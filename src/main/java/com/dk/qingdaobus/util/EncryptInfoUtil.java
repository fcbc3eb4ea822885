/*
 * Fixes one request's timestamp and random value at construction, so the getters and the sign key
 * built from them agree; newInstance gives fresh values each time.
 */
package com.dk.qingdaobus.util;

import com.dk.qingdaobus.global.MyApplication;
import com.dk.qingdaobus.tools.EncryptHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One request's timestamp, random value and the sign key made from them (see EncryptHelper).
 */
public class EncryptInfoUtil {

    private final String timeStamp;
    private final String randomValue;

    private EncryptInfoUtil() {
        timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // Math.random() lies in [0,1), so this gives 100 to 999.
        randomValue = String.valueOf((int) (Math.random() * 900 + 100));
    }

    public static EncryptInfoUtil newInstance() {
        return new EncryptInfoUtil();
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getRandomValue() {
        return randomValue;
    }

    public String getSignKey() {
        return EncryptHelper.SignUp(MyApplication.getAppKey(), timeStamp + randomValue);
    }
}
