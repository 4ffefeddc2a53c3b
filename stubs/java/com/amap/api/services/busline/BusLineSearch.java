// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): the city's bus lines whose name has the words asked (each direction a
// line), asked of the app's server (SearchServer).
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.SearchServer;

public class BusLineSearch {

    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int code);
    }

    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    public void searchBusLineAsyn() {
        SearchServer.ask("/lbs/bus/line", BusLineResult.class, (result, code) -> {
            if (listener != null) listener.onBusLineSearched(result, code);
        }, "keywords", query.query, "city", query.city);
    }
}
