// Stand-in for small-video-record2's SurfaceVideoView (com.mabeijianxi.smallvideorecord2, not served): Android's
// VideoView, playing the file or address it is opened with, telling a listener when it starts or stops playing.
package com.mabeijianxi.smallvideorecord2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SurfaceVideoView extends VideoView {
    private MediaPlayer mPlayer;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private OnPlayStateListener mOnPlayStateListener;
    private Uri mUri;
    private boolean mReleased;

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPlayer = mp;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        mOnPlayStateListener = listener;
    }

    /** The media volume as a fraction of its maximum. */
    public static float getSystemVolumn(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max == 0 ? 0 : (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    public void setVolume(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    public void openVideo(Uri uri) {
        mUri = uri;
        mReleased = false;
        setVideoURI(uri);
    }

    public void reOpen() {
        openVideo(mUri);
    }

    public boolean isRelease() {
        return mReleased;
    }

    public void release() {
        stopPlayback();
        mPlayer = null;
        mReleased = true;
    }

    @Override
    public void start() {
        super.start();
        if (mOnPlayStateListener != null) {
            mOnPlayStateListener.onStateChanged(true);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mOnPlayStateListener != null) {
            mOnPlayStateListener.onStateChanged(false);
        }
    }
}
