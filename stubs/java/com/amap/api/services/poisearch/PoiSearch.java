// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): the place search by keyword within a city (name, city code or area code;
// empty: every city), asked of the app's server (SearchServer).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchServer;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String keywords;
        final String city;

        /** type (AMap's place categories) is not searched on. */
        public Query(String keywords, String type, String city) {
            this.keywords = keywords;
            this.city = city;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        SearchServer.ask("/lbs/place", PoiResult.class, (result, code) -> {
            if (listener != null) listener.onPoiSearched(result, code);
        }, "keywords", query.keywords, "city", query.city);
    }
}
