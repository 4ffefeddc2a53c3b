// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): the stations a station search found.
package com.amap.api.services.busline;

import java.util.ArrayList;
import java.util.List;

public class BusStationResult {
    private List<BusStationItem> busStations = new ArrayList<>();

    public List<BusStationItem> getBusStations() {
        return busStations;
    }
}
