/*
 * Static entry point for audio playback. Play, pause and release reach AudioPlayService as start
 * commands, while seeking and duration read the player's current audio directly. One UI listener
 * is registered at a time. The service's player reports to the proxy listener here, which forwards
 * each event to that registered listener. Registering a new listener first moves the old one back
 * to its normal state, so only one screen shows itself as playing.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.audio.player.OnStateChangeListener;
import com.pelbelio.news.mobile.live_xm.audio.player.XAudioPlayer;

public class AudioPlayManger {

    public static void play(Context context, String url, int positionInList) {
        AudioPlayService.play(context, url, positionInList);
    }

    public static void play(Context context) {
        AudioPlayService.play(context);
    }

    public static void pause(Context context) {
        AudioPlayService.pause(context);
    }

    public static void release(Context context) {
        AudioPlayService.release(context);
    }


    private static OnStateChangeListener sOnStateChangeListener;

    public static void updateStateChangeListener(OnStateChangeListener onStateChangeListener) {
        // Registering the same listener again returns early, so it is not reset to normal. Passing
        // null resets the current listener and leaves none registered.
        if (sOnStateChangeListener == onStateChangeListener) return;
        OnStateChangeListener temp = sOnStateChangeListener;
        sOnStateChangeListener = onStateChangeListener;
        //静止上一次正在播放的视频
        if (temp != null) {
            temp.onStateNormal();
        }
    }

    public static boolean isRegisterListener(OnStateChangeListener onStateChangeListener) {
        return onStateChangeListener != null && onStateChangeListener == sOnStateChangeListener;
    }

    /**
     * Handed to the player once in the service's onCreate, and it drops every callback while no
     * listener is registered.
     */
    public static OnStateChangeListener sProxyOnStateChangeListener = new OnStateChangeListener() {

        @Override
        public void onStateNormal() {
            if (sOnStateChangeListener != null) sOnStateChangeListener.onStateNormal();
        }

        @Override
        public void onStatePreparing() {
            if (sOnStateChangeListener != null) sOnStateChangeListener.onStatePreparing();
        }

        @Override
        public void onStatePlaying() {
            if (sOnStateChangeListener != null) sOnStateChangeListener.onStatePlaying();
        }

        @Override
        public void onStatePause() {
            if (sOnStateChangeListener != null) sOnStateChangeListener.onStatePause();
        }

        @Override
        public void onStateError() {
            if (sOnStateChangeListener != null) sOnStateChangeListener.onStateError();

        }

        @Override
        public void onStateAutoComplete() {
            if (sOnStateChangeListener != null) sOnStateChangeListener.onStateAutoComplete();

        }

        @Override
        public void onProgressChange(int percent, long position, long duration) {
            if (sOnStateChangeListener != null)
                sOnStateChangeListener.onProgressChange(percent, position, duration);

        }
    };

    public static void releaseAll() {
        XAudioPlayer.releaseAllAudios();
    }

    public static void seekTo(long time){
        // Seeking is skipped when there is no current audio or it has no media interface.
        if (XAudioPlayer.CURRENT_AUDIO!=null && (XAudioPlayer.CURRENT_AUDIO.mediaInterface!=null)){
            XAudioPlayer.CURRENT_AUDIO.mediaInterface.seekTo(time);
        }
    }
    public static long getDuration(){
        // Returns 0 when no audio is current.
        return XAudioPlayer.CURRENT_AUDIO==null?0:XAudioPlayer.CURRENT_AUDIO.getDuration();
    }

}
