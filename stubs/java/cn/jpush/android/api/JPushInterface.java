// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush Android SDK, not served by Maven):
// only the calls the app makes. There is no push service here; the switch is only remembered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean stopped;

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }
}
