// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news part makes; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    /** The kernel the app chose; the stand-in plays with MediaPlayer whatever it is. */
    public static void setPlayManager(Class<?> playManager) {
    }
}
