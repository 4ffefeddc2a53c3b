// Stand-in for OPPO push's com.heytap.msp.push.HeytapPushManager (HeyTap push SDK, not served by
// Maven): only the calls the app makes. There is no vendor push service here; the switch is only
// remembered.
package com.heytap.msp.push;

public class HeytapPushManager {
    private static boolean paused;

    public static void resumePush() {
        paused = false;
    }

    public static void pausePush() {
        paused = true;
    }
}
