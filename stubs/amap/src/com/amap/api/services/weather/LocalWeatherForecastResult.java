// Stand-in for the AMap search SDK's weather forecast result (the SDK cannot be had here). The
// app asks for live weather only, so none is ever made; the listener type names it.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
