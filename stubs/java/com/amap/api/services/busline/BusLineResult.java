// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): the bus lines a line search found.
package com.amap.api.services.busline;

import java.util.ArrayList;
import java.util.List;

public class BusLineResult {
    private List<BusLineItem> busLines = new ArrayList<>();

    public List<BusLineItem> getBusLines() {
        return busLines;
    }
}
