// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): the city's bus stations whose name has the words asked, each with the lines
// that stop there, asked of the app's server (SearchServer).
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.SearchServer;

public class BusStationSearch {

    public interface OnBusStationSearchListener {
        void onBusStationSearched(BusStationResult result, int code);
    }

    private final BusStationQuery query;
    private OnBusStationSearchListener listener;

    public BusStationSearch(Context context, BusStationQuery query) {
        this.query = query;
    }

    public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusStationAsyn() {
        SearchServer.ask("/lbs/bus/station", BusStationResult.class, (result, code) -> {
            if (listener != null) listener.onBusStationSearched(result, code);
        }, "keywords", query.query, "city", query.city);
    }
}
