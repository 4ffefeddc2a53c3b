// Stand-in for Huawei HMS's com.huawei.hms.push.HmsMessaging (HMS push SDK, not served by Maven):
// only the calls the app makes. There is no vendor push service here; the calls do
// nothing.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static HmsMessaging instance;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public void turnOnPush() {
    }

    public void turnOffPush() {
    }
}
