package com.ixnevex.fc.musicplayer.focus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the music stream's audio focus for MusicPlayService. Focus changes go to
 * the listener passed in last.
 */
public class AudioFocusHelper {

    private final AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mListener;

    public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mListener = listener;
    }

    /**
     * @return true when the focus was granted
     */
    public boolean request(AudioManager.OnAudioFocusChangeListener listener) {
        mListener = listener;
        return mAudioManager != null && mAudioManager.requestAudioFocus(mListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandon() {
        if (mAudioManager != null && mListener != null) {
            mAudioManager.abandonAudioFocus(mListener);
        }
    }
}
