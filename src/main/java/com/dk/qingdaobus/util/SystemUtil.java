/*
 * Formats two display strings: a price with a yuan suffix, and a bus line name with a configured
 * piece of text removed.
 */
package com.dk.qingdaobus.util;

import android.content.Context;
import android.text.TextUtils;

import com.dk.qingdaobus.R;

/**
   * 系统工具类
   */

public class SystemUtil {

    /**
     * 金额
     *
     * @param priceText 金额
     */
    public static String getPriceText(String priceText) {
        // Null or empty input gives a placeholder; for example, "2" becomes "2元" and "abc" is
        // returned unchanged.
        if (priceText == null || "".equals(priceText)) {
            return "暂无数据";
        }
        try {
            // The parse only tests whether the text is numeric, and its result is discarded.
            Double.parseDouble(priceText);
            priceText = priceText + "元";
        } catch (Exception e) {
            // 非数字时原样返回
        }
        return priceText;
    }

    /**
     * 格式化公交线路名称
     *
     * @param context     环境
     * @param busLineName 公交线路名称
     */
    public static String formatBusLineName(Context context, String busLineName) {
        String replace = context.getResources().getString(R.string.guide_city_replace);
        // An empty configured string leaves the name as it is; otherwise every occurrence of it is
        // removed.
        if(TextUtils.isEmpty(replace)) {
            return  busLineName;
        }else {
            return busLineName.replace(replace,"");
        }
    }

}
