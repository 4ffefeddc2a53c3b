// Stand-in for JPush's cn.jpush.android.ups.JPushUPSManager (vendor push channels, not served by Maven):
// only the calls the app makes. There is no push channel here; the switch is only remembered and the
// callback (the app passes null) is not called.
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {
    private static boolean on;

    public static void turnOnPush(Context context, Object callback) {
        on = true;
    }

    public static void turnOffPush(Context context, Object callback) {
        on = false;
    }
}
