/*
 * Reads and writes strings through TMSharedP under the group name tm_vi_sp. Fixed keys hold the
 * cached city data and the car data, and the generic pair takes any key. Every screen in this
 * package reads the city string that saveTMCities stores.
 */
package com.pelnelix.ventures.violation.inquiry.utils;

import android.content.Context;

import com.pelnelix.ventures.tools.TMSharedP;

public class TMVISharePUtil {
    public static String getTMCities(Context mContext) {
        String tm_cities = TMSharedP.getString(mContext, "tm_vi_sp", "tm_vi_cities");
        return tm_cities;
    }

    public static void saveTMCities(Context mContext, String str) {
        TMSharedP.putString(mContext, "tm_vi_sp", "tm_vi_cities", str);
    }

    public static String getTMCars(Context mContext) {
        String tm_cars = TMSharedP.getString(mContext, "tm_vi_sp", "tm_vi_cars");
        return tm_cars;
    }

    public static void saveTMCars(Context mContext, String str) {
        TMSharedP.putString(mContext, "tm_vi_sp", "tm_vi_cars", str);
    }

    /**
     * The value comes before the key here, the reverse of the argument order in getString.
     */
    public static void saveString(Context mContext, String str, String key) {
        TMSharedP.putString(mContext, "tm_vi_sp", key, str);
    }

    public static String getString(Context mContext, String key) {
        String tm_cars = TMSharedP.getString(mContext, "tm_vi_sp", key);
        return tm_cars;
    }
}
