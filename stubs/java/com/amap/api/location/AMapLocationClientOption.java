// Stands in for AMap's location SDK (com.amap.api:location 4.7.2, served, but it needs AMap's key
// and location service): how AMapLocationClient locates. The mode picks the providers asked
// (Hight_Accuracy GPS and network, Battery_Saving network, Device_Sensors GPS); a once-client
// reports one fix a start, another one every interval; needAddress asks the Geocoder.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {Battery_Saving, Device_Sensors, Hight_Accuracy}

    public enum AMapLocationProtocol {HTTP, HTTPS}

    public enum AMapLocationPurpose {SignIn}

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;
    boolean needAddress = true;
    boolean onceLocation;

    public void setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** The fix the device holds is always its latest. */
    public void setOnceLocationLatest(boolean latest) {
    }

    /** The network settings, sensors, Wi-Fi scan, cache and purpose: no location server is asked. */
    public void setHttpTimeOut(long ms) {
    }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setWifiScan(boolean scan) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    public void setLocationPurpose(AMapLocationPurpose purpose) {
    }
}
