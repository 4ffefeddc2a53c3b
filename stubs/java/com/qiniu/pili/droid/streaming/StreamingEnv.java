// Stand-in for PLDroidMediaStreaming's StreamingEnv (com.qiniu.pili.droid.streaming): the SDK's start;
// there is no native library to load.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public final class StreamingEnv {
    public static void init(Context context) {
    }
}
