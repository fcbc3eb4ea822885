// Stand-in for the AMap search SDK's bus line search (its cloud service cannot be had here):
// asks the stub server for a line of the query's city by its id.
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.SearchClient;

public class BusLineSearch {
    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusLineAsyn() {
        SearchClient.<BusLineResult>get("busline", BusLineResult.class,
                (result, code) -> listener.onBusLineSearched(result, code),
                "id", query.query, "city", query.city);
    }

    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int rCode);
    }
}
