// Stand-in for ExoMedia (com.devbrackets.android.exomedia): a video view over Android's own, with
// the calls the app makes.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {
    /** Repeat modes as the app passes them: 0 none, 1 one, 2 all. */
    private int mRepeatMode;
    private final android.widget.VideoView mVideo;
    private OnPreparedListener mPreparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideo = new android.widget.VideoView(context);
        addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(mRepeatMode != 0);
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared();
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    public void setVideoURI(Uri uri) {
        mVideo.setVideoURI(uri);
    }

    public void start() {
        mVideo.start();
    }

    public void pause() {
        mVideo.pause();
    }

    /** Plays again from the start; false when there is nothing to play. */
    public boolean restart() {
        if (mVideo.getDuration() <= 0) {
            return false;
        }
        mVideo.seekTo(0);
        mVideo.start();
        return true;
    }

    public void release() {
        mVideo.stopPlayback();
    }
}
