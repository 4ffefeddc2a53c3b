// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): bus routes from a start to an end within a city, each a line that stops
// near both in that order, asked of the app's server (SearchServer). Driving, walking and riding
// routes are asked by no caller.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchServer;

public class RouteSearch {
    /** The quickest routes first. */
    public static final int BusDefault = 0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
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
        final String city;

        /** mode is BusDefault; night buses (nightFlag) are not kept apart. */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.city = city;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        SearchServer.ask("/lbs/bus/route", BusRouteResult.class, (result, code) -> {
            if (listener != null) listener.onBusRouteSearched(result, code);
        }, "from", SearchServer.at(query.fromAndTo.from), "to", SearchServer.at(query.fromAndTo.to), "city", query.city);
    }
}
