package com.pelnelix.ventures.yskzhqsyiekh;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side only: plays the Android system's location for the app, as a device with a GPS fix and
 * a geocoding provider would: the fix LocationManager holds and the address the Geocoder gives for
 * it. A test that uses it names it among its shadows: @Config(shadows = SystemLocation.class).
 */
@Implements(Geocoder.class)
public class SystemLocation {
    private static final List<Address> addresses = new ArrayList<>();

    /** An address as a Chinese geocoding provider gives it, the area codes among its extras. */
    public static Address address(double lat, double lng, String province, String city, String district,
                                  String street, String place, String adcode, String citycode) {
        Address a = new Address(Locale.CHINA);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setCountryName("中国");
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setThoroughfare(street);
        a.setFeatureName(place);
        a.setAddressLine(0, province + city + district + street);
        Bundle extras = new Bundle();
        extras.putString("adcode", adcode);
        extras.putString("citycode", citycode);
        a.setExtras(extras);
        return a;
    }

    /** The device's GPS holds a fix at the address's point, and the geocoder answers the address for it. */
    public static void fixAt(Address address) {
        addresses.clear();
        addresses.add(address);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(address.getLatitude());
        fix.setLongitude(address.getLongitude());
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : addresses) {
            if (found.size() < maxResults && Math.abs(a.getLatitude() - latitude) < 1e-6 && Math.abs(a.getLongitude() - longitude) < 1e-6) {
                found.add(a);
            }
        }
        return found;
    }
}
