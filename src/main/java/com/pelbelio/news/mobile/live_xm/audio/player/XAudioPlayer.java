/*
 * Plays one audio URL through a MediaPlayer that is created lazily on the first play and prepared
 * asynchronously. setUp or reset releases the player and reports the normal state. play either
 * starts preparing, resumes a prepared player, or marks a pending start. The prepared and
 * playWhenPrepared flags decide what happens when preparation finishes. While playing, a
 * main-thread task reports progress every second until playback stops, and the static
 * CURRENT_AUDIO lets releaseAllAudios stop the last player that was played.
 */
package com.pelbelio.news.mobile.live_xm.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The list's audio player over Android's MediaPlayer: one source at a time (CURRENT_AUDIO), its
 * states and, while playing, its progress every second go to the state listener.
 */
public class XAudioPlayer {
    /**
     * Set by each play call and cleared by releaseAllAudios, so it names the last instance asked
     * to play.
     */
    public static XAudioPlayer CURRENT_AUDIO;

    private static final long PROGRESS_INTERVAL = 1000;

    public final MediaInterface mediaInterface = new MediaInterface();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStateChangeListener stateChangeListener;
    private MediaPlayer mediaPlayer;
    private String url;
    /**
     * prepared becomes true only in the prepared callback. Start, seek, duration and progress are
     * all gated on it.
     */
    private boolean prepared;
    /**
     * Remembers a play request made while preparing. pause clears it, so a pause during
     * preparation keeps the audio from starting.
     */
    private boolean playWhenPrepared;

    public XAudioPlayer(Context context) {
    }

    public void setStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /** Takes a new source; the one before is dropped. */
    public void setUp(String url) {
        // Releasing first means the old source stops and its progress task is cancelled before the
        // new url is taken.
        releaseMediaPlayer();
        this.url = url;
        if (stateChangeListener != null) stateChangeListener.onStateNormal();
    }

    public void play() {
        CURRENT_AUDIO = this;
        // Three cases: no player means start preparing; a prepared player is started at once; a
        // player still preparing gets the start deferred to its prepared callback.
        if (mediaPlayer == null) {
            prepare();
        } else if (prepared) {
            mediaPlayer.start();
            onPlaying();
        } else {
            playWhenPrepared = true;
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            if (stateChangeListener != null) stateChangeListener.onStatePause();
        }
    }

    /** Stops and drops the source. */
    public void reset() {
        releaseMediaPlayer();
        url = null;
        if (stateChangeListener != null) stateChangeListener.onStateNormal();
    }

    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public static void releaseAllAudios() {
        if (CURRENT_AUDIO != null) {
            CURRENT_AUDIO.reset();
            CURRENT_AUDIO = null;
        }
    }

    private void prepare() {
        // A play without a url reports an error instead of building a player.
        if (url == null) {
            if (stateChangeListener != null) stateChangeListener.onStateError();
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        // prepare is reached only from play, so the audio starts as soon as preparation finishes
        // unless pause clears this flag first.
        playWhenPrepared = true;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenPrepared) {
                mp.start();
                onPlaying();
            }
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTask);
            if (stateChangeListener != null) stateChangeListener.onStateAutoComplete();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progressTask);
            if (stateChangeListener != null) stateChangeListener.onStateError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        if (stateChangeListener != null) stateChangeListener.onStatePreparing();
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            if (stateChangeListener != null) stateChangeListener.onStateError();
        }
    }

    private void onPlaying() {
        if (stateChangeListener != null) stateChangeListener.onStatePlaying();
        // Removing the task before posting it keeps a second play from starting a second progress
        // loop.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) return;
            long position = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            // For example, position 30000 ms of 120000 ms gives 25. A duration of 0 or less
            // reports 0 instead of dividing by zero.
            int percent = duration > 0 ? (int) (position * 100 / duration) : 0;
            if (stateChangeListener != null) stateChangeListener.onProgressChange(percent, position, duration);
            // The task re-posts itself only while playing, so a pause, completion or error ends
            // the loop after one last report.
            if (mediaPlayer.isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private void releaseMediaPlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
    }

    /** The playing source's controls that a seek bar uses. */
    public class MediaInterface {
        public void seekTo(long time) {
            // The position is cast to int because MediaPlayer.seekTo takes milliseconds as an int.
            if (mediaPlayer != null && prepared) mediaPlayer.seekTo((int) time);
        }
    }
}
