package com.dk.qingdaobus.util;

import com.dk.qingdaobus.bean.StationRealTimeInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the real-time arrival lists of a station.
 */
public class RealTimeUtil {

    private static final Pattern LEADING_NUMBER = Pattern.compile("\\d{1,18}");

    /**
     * Sorts the routes by name, numbers in numeric order ("2路" before "10路"), so the rows keep
     * the same order on every refresh.
     */
    public static void SortRealTimeList(List<StationRealTimeInfo> list) {
        Collections.sort(list, (a, b) -> {
            String na = a.getRouteName() == null ? "" : a.getRouteName();
            String nb = b.getRouteName() == null ? "" : b.getRouteName();
            int c = Long.compare(leadingNumber(na), leadingNumber(nb));
            return c != 0 ? c : na.compareTo(nb);
        });
    }

    /** The number a route name starts with; names without one sort last. */
    private static long leadingNumber(String name) {
        Matcher matcher = LEADING_NUMBER.matcher(name);
        return matcher.lookingAt() ? Long.parseLong(matcher.group()) : Long.MAX_VALUE;
    }

    /**
     * Whether the time of day now lies between the first and the last departure, both given as
     * "yyyy-MM-dd HH:mm:ss" or "HH:mm:ss"; only their time parts count. A last time before the
     * first one runs past midnight. Unreadable times count as running.
     */
    public static boolean isRouteRunning(String firstTime, String lastTime) {
        int first = minuteOfDay(firstTime);
        int last = minuteOfDay(lastTime);
        if (first < 0 || last < 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (first <= last) {
            return current >= first && current <= last;
        }
        return current >= first || current <= last;
    }

    private static int minuteOfDay(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(" ");
        String[] hm = parts[parts.length - 1].split(":");
        try {
            return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        } catch (Exception e) {
            return -1;
        }
    }
}
