/*
 * Playback contract independent of the engine behind it: control calls such as setDataSource,
 * prepareAsync, start, seekTo and release, position and duration as long values, and six listener
 * interfaces whose callbacks each receive the engine that raised the event.
 */
package com.ixnevex.fc.musicplayer.engine;

import android.content.Context;

import java.io.IOException;

/**
 * classDesc:播放引擎接口, PlayController drives any engine that PlayerFactory makes through it.
 */
public interface IMediaPlayer {

    void init(Context context);

    void prepareAsync() throws IllegalArgumentException;

    void release();

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void reset();

    String getDataSource();

    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    boolean isPlaying();

    void seekTo(long seek) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * percent is passed through from notifyOnBufferingUpdate unchanged.
     */
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    /**
     * The returned boolean goes back to the engine as the result of
     * AbstractMediaPlayer.notifyOnError, which substitutes false when no listener is set.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Same boolean contract as OnErrorListener, returned through notifyOnInfo.
     */
    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
