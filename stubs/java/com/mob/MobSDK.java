// Stand-in for MobSDK's com.mob.MobSDK (not served by any registry): keeps the application context;
// the app key and secret are not checked.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context sContext;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
