// Stand-in for JPush's cn.jpush.android.ups.JPushUPSManager (vendor push channels, not served by Maven):
// only the calls the app makes. There is no push channel here; the calls do nothing and the callback
// (the app passes null) is not called.
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {
    public static void turnOnPush(Context context, Object callback) {
    }

    public static void turnOffPush(Context context, Object callback) {
    }
}
