// Stands in for AMap's location SDK (com.amap.api:location 4.7.2, served, but it needs AMap's key
// and location service): the listener AMapLocationClient reports each fix or failure to.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
