// Stand-in for the AMap search SDK's bus line query (the SDK cannot be had here).
package com.amap.api.services.busline;

public class BusLineQuery {
    final String query;
    final SearchType category;
    final String city;

    public BusLineQuery(String query, SearchType category, String city) {
        this.query = query;
        this.category = category;
        this.city = city;
    }

    public enum SearchType {
        BY_LINE_ID
    }
}
