/*
 * Reads the app's display label and the device brand, and classifies the brand by upper-casing
 * Build.BRAND and comparing it with fixed names; two of the checks accept either of two names.
 */
package com.quavovik.permissionlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class AndroidUtil {

    /**
     * Returns null when context is null or when reading the label throws; the Throwable is only
     * logged, never rethrown.
     */
    public static String getAppName(Context context) {
        String appName = null;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                appName = String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
            } catch (Throwable e) {
                Log.i("AndroidUtil","getAppName >> e:" + e.toString());
            }
        }
        return appName;
    }

    public static String getDeviceBrand() {
        Log.i("AndroidUtil","getDeviceBrand >> e:" + Build.BRAND.toUpperCase());
        return Build.BRAND;
    }


    public static boolean isOppo(){

        // Upper-casing first makes each check case-insensitive, so a lower-case brand value still
        // matches.
        return getDeviceBrand().toUpperCase().equals("OPPO");
    }
    public static boolean isVivo(){

        return getDeviceBrand().toUpperCase().equals("VIVO");
    }

    public static boolean isHuawei(){

        return getDeviceBrand().toUpperCase().equals("HUAWEI")||getDeviceBrand().toUpperCase().equals("HONOR");
    }


    public static boolean isXiaomi(){

        return getDeviceBrand().toUpperCase().equals("XIAOMI")||getDeviceBrand().toUpperCase().equals("REDMI");
    }


    public static boolean isMeizu(){

        return getDeviceBrand().toUpperCase().equals("MEIZU");
    }
}
