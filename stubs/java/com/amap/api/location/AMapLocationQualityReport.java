// Stands in for AMap's location SDK (com.amap.api:location 4.7.2, served, but it needs AMap's key
// and location service): the state of the device's GPS and Wi-Fi at a report.
package com.amap.api.location;

public class AMapLocationQualityReport {
    boolean wifiAble;
    /** 0 normal, 1 no GPS provider, 2 GPS switched off, 3 a mode without GPS, 4 no GPS permission. */
    int gpsStatus;
    int gpsSatellites;

    public boolean isWifiAble() {
        return wifiAble;
    }

    public int getGPSStatus() {
        return gpsStatus;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }
}
