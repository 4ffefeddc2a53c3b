package com.pelbelio.news.mobile.live_xm.audio.player;

/**
 * What an audio player tells its view: each state, and the progress while it plays.
 */
public interface OnStateChangeListener {
    void onStateNormal();

    void onStatePreparing();

    void onStatePlaying();

    void onStatePause();

    void onStateError();

    void onStateAutoComplete();

    void onProgressChange(int percent, long position, long duration);
}
