// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushClient (MiPush SDK, not served by Maven): only
// the calls the app makes. There is no vendor push service here; the switch is only remembered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static boolean enabled = true;

    public static void enablePush(Context context) {
        enabled = true;
    }

    public static void disablePush(Context context) {
        enabled = false;
    }
}
