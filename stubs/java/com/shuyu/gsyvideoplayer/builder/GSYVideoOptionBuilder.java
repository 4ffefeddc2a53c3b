// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by the registry): the calls the
// news part makes; playback goes through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/** Collects a player's settings and hands them to it in build. */
public class GSYVideoOptionBuilder {
    private View thumbImageView;
    private boolean cacheWithPlay;
    private String playTag = "";
    private int playPosition = -22;
    private int dismissControlTime = 2500;
    private String url;
    private GSYSampleCallBack callBack;

    public GSYVideoOptionBuilder setThumbImageView(View view) {
        thumbImageView = view;
        return this;
    }

    /**
     * This method, setIsTouchWigetFull and setShowFullAnimation drop their value in this stub,
     * whereas the library's builder stores them and build passes them to the player.
     */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean touch) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean touch) {
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cache) {
        cacheWithPlay = cache;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean show) {
        return this;
    }

    public GSYVideoOptionBuilder setPlayTag(String tag) {
        playTag = tag;
        return this;
    }

    public GSYVideoOptionBuilder setPlayPosition(int position) {
        playPosition = position;
        return this;
    }

    public GSYVideoOptionBuilder setDismissControlTime(int millis) {
        dismissControlTime = millis;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void build(GSYBaseVideoPlayer player) {
        if (thumbImageView != null) {
            player.setThumbImageView(thumbImageView);
        }
        player.setPlayTag(playTag);
        player.setPlayPosition(playPosition);
        player.setDismissControlTime(dismissControlTime);
        if (callBack != null) {
            player.setVideoAllCallBack(callBack);
        }
        player.setUp(url, cacheWithPlay, null);
    }
}
