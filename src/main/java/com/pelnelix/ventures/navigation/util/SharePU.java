/*
 * Static helpers over SharedPreferences that store, read and remove one string per call, naming
 * the preferences file and the key each time. Writes and removals use commit(), which saves
 * synchronously, so the change is stored when the method returns.
 */
package com.pelnelix.ventures.navigation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharePU {

    /**
     * Shared names that callers can pass as SP_NAME or nameKey; none is read inside this class.
     */
    public static final String CONFIG = "config";

    public static final String JIGUANG_OS_MESSAGE = "jiguang_os_message";
    public static final String SCHEME_MESSAGE = "scheme_message";


    public static void putString(Context context, String value, String SP_NAME, String nameKey) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(nameKey, value);
        edit.commit();
    }

    public static String getString(Context context, String SP_NAME, String nameKey) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key yields the empty default.
        String values = preferences.getString(nameKey, "");
        // The isEmpty check also turns a null result into an empty string, so callers never
        // receive null.
        if (TextUtils.isEmpty(values))
            values = "";
        return values;
    }

    /**
     * 清除数据
     */
    public static void clearString(Context context, String SP_NAME, String nameKey) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Removes only nameKey from the SP_NAME file.
        edit.remove(nameKey);
        edit.commit();
    }

}
