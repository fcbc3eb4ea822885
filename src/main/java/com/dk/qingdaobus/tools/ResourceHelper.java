package com.dk.qingdaobus.tools;

import com.dk.qingdaobus.R;

/**
 * Drawables for values the server or the map service sends.
 */
public class ResourceHelper {

    /**
     * The icon of a live weather text of the map service, such as "晴", "多云" or "小雨";
     * an unknown text gets the cloudy icon.
     */
    public static int getWeatherImage(String weather) {
        if (weather == null) {
            return R.drawable.weather_cloudy;
        }
        if (weather.contains("雪")) {
            return R.drawable.weather_snow;
        }
        if (weather.contains("雨")) {
            return R.drawable.weather_rain;
        }
        if (weather.equals("晴")) {
            return R.drawable.weather_sunny;
        }
        if (weather.equals("阴") || weather.contains("雾") || weather.contains("霾")) {
            return R.drawable.weather_overcast;
        }
        return R.drawable.weather_cloudy;
    }
}
