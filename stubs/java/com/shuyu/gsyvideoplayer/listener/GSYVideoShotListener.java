// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news and live_xm parts make; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.listener;

import android.graphics.Bitmap;

/** Gets a still of the picture shown (null when none is drawn). */
public interface GSYVideoShotListener {
    void getBitmap(Bitmap bitmap);
}
