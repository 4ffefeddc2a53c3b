package com.pelnelix.ventures.tm_qing_news.common;

import android.os.Build;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * An id of this device made from its build fields, the same on every call.
     */
    public static String getDeviceId() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString().replace("-", "");
    }
}
