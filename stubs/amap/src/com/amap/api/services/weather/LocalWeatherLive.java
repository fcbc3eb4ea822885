// Stand-in for the AMap search SDK's live weather (the SDK cannot be had here): the weather in
// words and the temperature in degrees Celsius.
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private String weather;
    private String temperature;

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
