/*
 * Reads and writes two cached strings, a city list and a car brand list, under separate keys in
 * the same TMSharedP store named tm_vi_sp.
 */
package com.pelnelix.ventures.express.utils;

import android.content.Context;

import com.pelnelix.ventures.tools.TMSharedP;

public class TMEPSharePUtil {

    /**
     * 获取城市信息
     */
    public static String getTMCities(Context context){
        String citiesJson = TMSharedP.getString(context, "tm_vi_sp", "tm_vi_cities");
        return citiesJson;
    }

    /**
     * 保存城市信息
     */
    public static void saveTMCities(Context context, String cities){
        TMSharedP.putString(context, "tm_vi_sp", "tm_vi_cities", cities);
    }

    /**
     * 获取汽车品牌
     */
    public static String getTMCarOrg(Context context){
        // The value is read from the car brand key, even though the local variable name refers to
        // cities.
        String citiesJson = TMSharedP.getString(context, "tm_vi_sp", "tm_vi_car_org");
        return citiesJson;
    }

    /**
     * 保存汽车品牌
     */
    public static void saveTMCarOrg(Context context, String cities){
        // The value is stored under the car brand key, even though the parameter name refers to
        // cities.
        TMSharedP.putString(context, "tm_vi_sp", "tm_vi_car_org", cities);
    }
}
