// Stand-in for Meizu's com.meizu.cloud.pushsdk.PushManager (Meizu push SDK, not served by Maven):
// only the calls the app makes. There is no vendor push service here; registration is only
// remembered.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    private static boolean registered;

    public static void register(Context context) {
        registered = true;
    }

    public static void unRegister(Context context) {
        registered = false;
    }
}
