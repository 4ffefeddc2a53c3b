// Stand-in for OPPO push's com.heytap.msp.push.HeytapPushManager (HeyTap push SDK, not served by
// Maven): only the calls the app makes. There is no vendor push service here; the calls do
// nothing.
package com.heytap.msp.push;

public class HeytapPushManager {
    public static void resumePush() {
    }

    public static void pausePush() {
    }
}
