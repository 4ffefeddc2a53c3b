// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): a bus station search, by station name within a city.
package com.amap.api.services.busline;

public class BusStationQuery {
    final String query;
    final String city;

    public BusStationQuery(String query, String city) {
        this.query = query;
        this.city = city;
    }
}
