// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news and live_xm parts make; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/** The player's log. */
public class Debuger {
    private static final String TAG = "GSYVideoPlayer";

    public static void printfLog(String log) {
        Log.d(TAG, log);
    }

    public static void printfError(String log) {
        Log.e(TAG, log);
    }
}
