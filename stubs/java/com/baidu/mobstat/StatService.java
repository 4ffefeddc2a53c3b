// Stand-in for Baidu Mobile Stat (com.baidu.mobstat, mtj-sdk): the coupon mall's custom events.
// The served jar (4.0.7.6) is not used: its class files carry no stack map frames, which the JVM
// here refuses, and it binds and starts other apps' services. Events are only written to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("StatService", "event " + eventId + ": " + label);
    }
}
