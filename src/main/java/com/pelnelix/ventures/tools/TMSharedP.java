/*
 * Thin static wrappers over private SharedPreferences files. Each call looks up the file by name,
 * and each write stores a single key with apply, which updates memory at once and writes to disk
 * in the background. getFloat and the four-argument getBoolean take a default from the caller
 * instead of the fixed ones.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，name 为文件名。未保存时字符串为 ""，数字为 0，布尔为 false
 */
public class TMSharedP {

    private static SharedPreferences sp(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Exposed so callers can batch several puts into one apply or commit.
     */
    public static SharedPreferences.Editor getEditor(Context ctx, String name) {
        return sp(ctx, name).edit();
    }

    public static void putString(Context ctx, String name, String key, String value) {
        // Each put opens its own editor, so several puts mean several separate background writes.
        getEditor(ctx, name).putString(key, value).apply();
    }

    public static String getString(Context ctx, String name, String key) {
        return sp(ctx, name).getString(key, "");
    }

    public static void putInt(Context ctx, String name, String key, int value) {
        getEditor(ctx, name).putInt(key, value).apply();
    }

    public static int getInt(Context ctx, String name, String key) {
        return sp(ctx, name).getInt(key, 0);
    }

    public static void putBoolean(Context ctx, String name, String key, boolean value) {
        getEditor(ctx, name).putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String name, String key) {
        return getBoolean(ctx, name, key, false);
    }

    public static boolean getBoolean(Context ctx, String name, String key, boolean defValue) {
        return sp(ctx, name).getBoolean(key, defValue);
    }

    public static void putFloat(Context ctx, String name, String key, float value) {
        getEditor(ctx, name).putFloat(key, value).apply();
    }

    public static float getFloat(Context ctx, String name, String key, float defValue) {
        return sp(ctx, name).getFloat(key, defValue);
    }
}
