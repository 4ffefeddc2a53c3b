// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news part makes; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.model;

/** One kernel option (category, name, value); MediaPlayer takes none. */
public class VideoOptionModel {
    public VideoOptionModel(int category, String name, int value) {
    }
}
