// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news and live_xm parts make; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.listener;

/** What a player manager tells the view it plays for. */
public interface GSYMediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    void onBackFullscreen();

    void onVideoPause();

    void onVideoResume();

    void onVideoResume(boolean seek);
}
