// Stand-in for the AMap search SDK's weather search (its cloud service cannot be had here): asks
// the stub server for the live weather of the query's city.
package com.amap.api.services.weather;

import android.content.Context;

import com.amap.api.services.core.SearchClient;

public class WeatherSearch {
    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) {
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void searchWeatherAsyn() {
        SearchClient.<LocalWeatherLiveResult>get("weather", LocalWeatherLiveResult.class,
                (result, code) -> listener.onWeatherLiveSearched(result, code),
                "city", query.city, "type", String.valueOf(query.type));
    }

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }
}
