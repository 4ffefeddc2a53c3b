package com.pelbelio.news.mobile.live_xm.player.floating;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player inside the floating window: it goes on with the video the detail page left, and
 * keeps that video's id for the way back to the detail.
 */
public class FloatPlayer extends StandardGSYVideoPlayer {
    private int mVideoId;

    public FloatPlayer(Context context) {
        super(context);
    }

    public FloatPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fc_layout_simple_player;
    }

    public void setVideoId(int videoId) {
        mVideoId = videoId;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public void abandonAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    /** Stops the video and takes the floating window away. */
    public void closeFloatWindow() {
        release();
        FloatWindow.destroy();
    }
}
