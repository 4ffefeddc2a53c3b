// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news and live_xm parts make; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer;

/** The player of the advert shown before a video: another one of the process. */
public class GSYVideoADManager extends GSYVideoBaseManager {
    private static GSYVideoADManager sInstance;

    public static synchronized GSYVideoADManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoADManager();
        }
        return sInstance;
    }

    public static void releaseAllVideos() {
        GSYVideoADManager manager = instance();
        if (manager.listener != null) {
            manager.listener.onCompletion();
        }
        manager.releaseMediaPlayer();
    }
}
