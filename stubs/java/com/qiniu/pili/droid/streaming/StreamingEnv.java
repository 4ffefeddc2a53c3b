// Stand-in for PLDroidMediaStreaming's StreamingEnv (com.qiniu.pili.droid.streaming): the SDK's start,
// which keeps the application context; there is no native library to load.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public final class StreamingEnv {
    private static Context sContext;

    private StreamingEnv() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
