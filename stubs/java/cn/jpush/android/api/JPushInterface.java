// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush Android SDK, not served by Maven):
// only the calls the app makes. There is no push service here; the calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }
}
