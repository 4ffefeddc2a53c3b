// Stands in for AMap's location SDK (com.amap.api:location 4.7.2, served, but it needs AMap's key
// and location service): reports the newest fix that Android's LocationManager holds for the
// providers of the option's mode, with the address fields that Android's Geocoder gives for it,
// or AMap's error code 12 (no location permission) or 13 (no provider holds a fix). A client
// started on a thread with a Looper reports on that thread's next turn (and every interval while
// it runs, unless it is a once-client); one started on a thread without a Looper reports at once.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Handler handler;
    private boolean started;
    private final Runnable report = this::report;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        Looper looper = Looper.myLooper();
        if (looper == null) {
            report();
        } else {
            handler = new Handler(looper);
            handler.post(report);
        }
    }

    public void stopLocation() {
        started = false;
        if (handler != null) handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        if (!started) return;
        AMapLocation location = locate();
        if (!option.onceLocation && handler != null) handler.postDelayed(report, option.interval);
        if (listener != null) listener.onLocationChanged(location);
    }

    private boolean granted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private AMapLocation locate() {
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        AMapLocationQualityReport quality = quality(manager, fine);
        if (!fine && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return failure(12, "缺少定位权限", "no ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION", quality);
        }
        Location newest = null;
        for (String provider : providers()) {
            Location held = null;
            try {
                // getLastKnownLocation only reads the fix a provider already holds, which may be
                // old, and nothing here asks for a new one, whereas AMap's client takes a fresh
                // fix at each start and interval.
                if (manager != null && manager.isProviderEnabled(provider)) held = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // a provider that the permission held does not cover
            }
            if (held != null && (newest == null || held.getTime() > newest.getTime())) newest = held;
        }
        if (newest == null) {
            return failure(13, "定位失败，没有可用的定位结果", "no enabled provider of " + option.mode + " holds a fix", quality);
        }
        AMapLocation location = new AMapLocation(newest);
        location.qualityReport = quality;
        if (option.needAddress) address(location);
        return location;
    }

    private String[] providers() {
        switch (option.mode) {
            case Device_Sensors:
                return new String[]{LocationManager.GPS_PROVIDER};
            case Battery_Saving:
                return new String[]{LocationManager.NETWORK_PROVIDER};
            default:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
    }

    private static AMapLocation failure(int code, String info, String detail, AMapLocationQualityReport quality) {
        AMapLocation location = new AMapLocation("");
        location.errorCode = code;
        location.errorInfo = info;
        location.locationDetail = detail;
        location.qualityReport = quality;
        return location;
    }

    private AMapLocationQualityReport quality(LocationManager manager, boolean fine) {
        // gpsSatellites is never set, so getGPSSatellites always gives 0 in this stub, whereas
        // AMap's report gives a count of GPS satellites.
        AMapLocationQualityReport quality = new AMapLocationQualityReport();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        quality.wifiAble = wifi != null && wifi.isWifiEnabled();
        if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            quality.gpsStatus = 1;
        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            quality.gpsStatus = 2;
        } else if (option.mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            quality.gpsStatus = 3;
        } else if (!fine) {
            quality.gpsStatus = 4;
        }
        return quality;
    }

    /** The Geocoder's first address for the fix; without one the address fields stay empty. */
    private void address(AMapLocation location) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            location.country = text(a.getCountryName());
            location.province = text(a.getAdminArea());
            location.city = text(a.getLocality());
            location.district = text(a.getSubLocality());
            location.street = text(a.getThoroughfare());
            location.streetNum = text(a.getSubThoroughfare());
            location.poiName = text(a.getFeatureName());
            location.address = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0)) : "";
            // the Chinese area codes, when the geocoder gives them among its extras
            Bundle extras = a.getExtras();
            if (extras != null) {
                location.adCode = text(extras.getString("adcode"));
                location.cityCode = text(extras.getString("citycode"));
            }
        } catch (Exception e) {
            location.locationDetail = "geocoder: " + e;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
