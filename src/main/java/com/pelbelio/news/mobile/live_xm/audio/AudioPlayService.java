/*
 * Runs the XAudioPlayer in a started, unbound service. The static helpers put a command, and
 * optionally a URL and a list position, into an intent. onStartCommand applies it to the single
 * player created in onCreate. The player reports state to AudioPlayManger's proxy listener until
 * onDestroy detaches it and releases all audio.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelbelio.news.mobile.live_xm.audio.player.XAudioPlayer;

public class AudioPlayService extends Service {
    private static final int CMD_PLAY = 1;
    private static final int CMD_PAUSE = 2;
    private static final int CMD_RELEASE = 3;
    private static final String CMD = "CMD";
    private static final String AUDIO_URL = "PLAY_URL";
    private static final String POSITION_IN_LIST = "POSITION_IN_LIST";

    public static void play(Context context, String url, int positionInList) {
        Intent intent = new Intent(context, AudioPlayService.class);
        intent.putExtra(AUDIO_URL, url);
        intent.putExtra(CMD, CMD_PLAY);
        intent.putExtra(POSITION_IN_LIST, positionInList);
        context.startService(intent);
    }

    public static void play(Context context) {
        Intent intent = new Intent(context, AudioPlayService.class);
        intent.putExtra(CMD, CMD_PLAY);
        context.startService(intent);
    }

    public static void pause(Context context) {
        Intent intent = new Intent(context, AudioPlayService.class);
        intent.putExtra(CMD, CMD_PAUSE);
        context.startService(intent);
    }

    public static void release(Context context) {
        Intent intent = new Intent(context, AudioPlayService.class);
        intent.putExtra(CMD, CMD_RELEASE);
        context.startService(intent);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means callers can only start the service with commands, never bind to it.
        return null;
    }

    private XAudioPlayer xAudioPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        xAudioPlayer = new XAudioPlayer(this);
        xAudioPlayer.setStateChangeListener(AudioPlayManger.sProxyOnStateChangeListener);

    }

    private int lastPositionInList = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (xAudioPlayer == null || intent == null) return super.onStartCommand(intent, flags, startId);
        // An intent without a command is treated as release.
        int cmd = intent.getIntExtra(CMD, CMD_RELEASE);
        String audioUrl = intent.getStringExtra(AUDIO_URL);
        int positionInList = intent.getIntExtra(POSITION_IN_LIST, -1);
        // Loads the URL only when it is non-empty and either the position differs from the last
        // one or the last was -1. Playing position 3 twice in a row sets it up once, then just
        // plays. Because play(context) stores -1, a later play(url, 3) sets it up again.
        if (!TextUtils.isEmpty(audioUrl) && (positionInList != lastPositionInList || lastPositionInList == -1)) {
            xAudioPlayer.setUp(audioUrl);
        }
        // Stored even when no URL came, so pause, release and the no-URL play all reset it to -1.
        lastPositionInList = positionInList;
        switch (cmd) {
            case CMD_PLAY:
                xAudioPlayer.play();
                break;
            case CMD_PAUSE:
                xAudioPlayer.pause();
                break;
            case CMD_RELEASE:
                xAudioPlayer.reset();
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Detached first so releasing the audio does not push state changes through the proxy
        // after the service is gone.
        xAudioPlayer.setStateChangeListener(null);
        XAudioPlayer.releaseAllAudios();
        super.onDestroy();
    }
}
