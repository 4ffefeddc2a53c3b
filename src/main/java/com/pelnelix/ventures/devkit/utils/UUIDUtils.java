/*
 * Makes random UUID strings in uppercase hex with the dashes removed. It keeps one such string per
 * app in private SharedPreferences, so every later call returns the same device id until the app
 * data is cleared.
 */
package com.pelnelix.ventures.devkit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class UUIDUtils {

    private static final String UUID_SP_NAME = "sp_uuid";
    private static final String DEVICE_UUID = "device_uuid";

    /**
     * 创建 UUID
     */
    public static String createUUID() {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        if (uuidStr != null) {
            // A UUID string of 36 characters, such as "1a2b...-...", becomes 32 uppercase hex
            // characters with no dashes.
            uuidStr = uuidStr.toUpperCase().replace("-", "");
        }
        return uuidStr;
    }

    /**
     * 获取设备唯一标识
     */
    public static String getDeviceUUID(Context pContext) {

        SharedPreferences sharedPreferences = pContext.getSharedPreferences(UUID_SP_NAME, Context.MODE_PRIVATE);

        String uuid = sharedPreferences.getString(DEVICE_UUID, null);

        // An absent or empty stored value makes a new id; apply() writes it in the background, and
        // the new value is returned at once.
        if (TextUtils.isEmpty(uuid)) {
            uuid = createUUID();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(DEVICE_UUID, uuid);
            editor.apply();
        }

        return uuid;
    }
}
