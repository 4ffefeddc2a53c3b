// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushClient (MiPush SDK, not served by Maven): only
// the calls the app makes. There is no vendor push service here; the calls do nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void enablePush(Context context) {
    }

    public static void disablePush(Context context) {
    }
}
