// Stand-in for Meizu's com.meizu.cloud.pushsdk.PushManager (Meizu push SDK, not served by Maven):
// only the calls the app makes. There is no vendor push service here; the calls do
// nothing.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context) {
    }

    public static void unRegister(Context context) {
    }
}
