// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): a bus line search, by line name within a city.
package com.amap.api.services.busline;

public class BusLineQuery {

    public enum SearchType {BY_LINE_NAME}

    final String query;
    final String city;

    public BusLineQuery(String query, SearchType type, String city) {
        this.query = query;
        this.city = city;
    }
}
