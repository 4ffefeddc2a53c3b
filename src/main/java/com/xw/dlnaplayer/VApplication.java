package com.xw.dlnaplayer;

import android.content.Context;

/**
 * Holds the application context that casting needs.
 */
public class VApplication {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
