/*
 * Adapts Android's MediaPlayer to the IMediaPlayer interface by passing each call to one internal
 * MediaPlayer. Its callbacks return through a private adapter that forwards them to the inherited
 * notify methods. init must run before every other call except getCurrentPosition and getDuration,
 * because init creates both the MediaPlayer and the adapter. After reset and release, the adapter
 * is attached again so that callbacks keep reaching it.
 */
package com.ixnevex.fc.musicplayer.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * classDesc:系统MediaPlayer播放封装
 */

public class SystemMediaPlayer extends AbstractMediaPlayer {

    /**
     * Kept so getDataSource can return it, even if setDataSource later throws.
     */
    private String mDataSource;

    private MediaPlayer mInternalMediaPlayer;
    private SystemMediaPlayerListenerHolder mInternalListenerAdapter;


    public SystemMediaPlayer() {

    }

    @Override
    public void init(Context context) {
        // Marks the audio as music before any source is set.
        AudioAttributes aat = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        mInternalMediaPlayer = new MediaPlayer();
        mInternalMediaPlayer.setAudioAttributes(aat);
        // The adapter holds only a weak reference to this player.
        mInternalListenerAdapter = new SystemMediaPlayerListenerHolder(this);
        attachInternalListeners();
    }


    @Override
    public void prepareAsync() throws IllegalArgumentException {
        mInternalMediaPlayer.prepareAsync();
    }

    @Override
    public void release() {
        mInternalMediaPlayer.release();
        resetListeners();
        // The adapter is re-attached to the released MediaPlayer after the inherited
        // resetListeners runs.
        attachInternalListeners();
    }

    @Override
    public void start() throws IllegalStateException {
        mInternalMediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mInternalMediaPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        mInternalMediaPlayer.pause();
    }

    @Override
    public void reset() {
        try{
            // An IllegalStateException from reset is swallowed, so reset does not throw from that
            // state. The listeners are re-attached either way.
            mInternalMediaPlayer.reset();
        }catch (IllegalStateException e){
            // ignore
        }
        attachInternalListeners();
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mDataSource = path;
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            mInternalMediaPlayer.setDataSource(uri.getPath());
        } else {
            mInternalMediaPlayer.setDataSource(path);
        }
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try{
            // Returns false instead of throwing when MediaPlayer is in a state that rejects the
            // query.
            isPlaying = mInternalMediaPlayer.isPlaying();
        }catch (IllegalStateException e){
            // ignore
        }
        return isPlaying;
    }

    @Override
    public void seekTo(long seek) throws IllegalStateException {
        // MediaPlayer.seekTo takes an int number of milliseconds, so the long is cast. Values
        // above Integer.MAX_VALUE wrap around.
        mInternalMediaPlayer.seekTo((int)seek);
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 before init, when no MediaPlayer exists yet.
        return mInternalMediaPlayer != null ? mInternalMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mInternalMediaPlayer != null ? mInternalMediaPlayer.getDuration() : 0;
    }

    /**
     * All six MediaPlayer callbacks go to the single adapter instance.
     */
    private void attachInternalListeners() {
        mInternalMediaPlayer.setOnPreparedListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnBufferingUpdateListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnCompletionListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnSeekCompleteListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnErrorListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnInfoListener(mInternalListenerAdapter);
    }

    // 安卓自带播放引擎监听器
    private class SystemMediaPlayerListenerHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        private final WeakReference<SystemMediaPlayer> mWeakMediaPlayer;

        public SystemMediaPlayerListenerHolder(SystemMediaPlayer mp) {
            mWeakMediaPlayer = new WeakReference<SystemMediaPlayer>(mp);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Forwards only while the outer player is still reachable through the weak reference.
            SystemMediaPlayer mMediaPlayer = mWeakMediaPlayer.get();
            if (mMediaPlayer != null) {
                notifyOnPrepared();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            SystemMediaPlayer mMediaPlayer = mWeakMediaPlayer.get();
            if (mMediaPlayer != null) {
                notifyOnCompletion();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            SystemMediaPlayer mMediaPlayer = mWeakMediaPlayer.get();
            if (mMediaPlayer != null) {
                notifyOnBufferingUpdate(percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            SystemMediaPlayer mMediaPlayer = mWeakMediaPlayer.get();
            if (mMediaPlayer != null) {
                notifyOnSeekComplete();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            SystemMediaPlayer mMediaPlayer = mWeakMediaPlayer.get();
            // The result goes back to MediaPlayer. Per Android's contract, false makes MediaPlayer
            // call its OnCompletionListener. false is also returned once the weak reference is
            // cleared.
            return mMediaPlayer != null && notifyOnError(what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            SystemMediaPlayer mMediaPlayer = mWeakMediaPlayer.get();
            // The result is false when the reference is cleared. Otherwise it is whatever
            // notifyOnInfo returns.
            return mMediaPlayer != null && notifyOnInfo(what, extra);
        }
    }


}
