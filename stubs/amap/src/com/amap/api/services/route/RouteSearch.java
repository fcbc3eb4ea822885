// Stand-in for the AMap search SDK's route search, bus routes only (its cloud service cannot be
// had here): asks the stub server for the transit schemes between two points of a city.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchClient;

/**
 * Only bus routes are searched. Set the listener before calculateBusRouteAsyn's answer arrives,
 * because the callback calls it without a check. The points are sent as "lat,lng", along with the
 * query's city, mode and night flag.
 */
public class RouteSearch {
    public static final int BusDefault = 0;

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        SearchClient.<BusRouteResult>get("route/bus", BusRouteResult.class,
                (result, code) -> listener.onBusRouteSearched(result, code),
                "origin", point(query.fromAndTo.from), "destination", point(query.fromAndTo.to),
                "city", query.city, "strategy", String.valueOf(query.mode), "nightflag", String.valueOf(query.nightFlag));
    }

    private static String point(LatLonPoint point) {
        return point.getLatitude() + "," + point.getLongitude();
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;
        final String city;
        final int nightFlag;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.city = city;
            this.nightFlag = nightFlag;
        }
    }
}
