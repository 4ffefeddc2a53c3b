// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): reverse geocoding, the places within a radius of a point and the nearest
// one's address, asked of the app's server (SearchServer).
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.SearchServer;

public class GeocodeSearch {
    /** AMap's own coordinate system, the one the places are kept in. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        SearchServer.ask("/lbs/regeo", RegeocodeAddress.class, (address, code) -> {
            if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(address), code);
        }, "location", SearchServer.at(query.point), "radius", String.valueOf(query.radius));
    }
}
