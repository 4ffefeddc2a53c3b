package com.huawei.publishsdk;

/**
 * Microphone capture for the push. The microphone is a device that is not there, so start() hands no
 * buffers to the callback.
 */
public class HwAudioRecorder {
    private AudioBufferCallback mCallback;
    private boolean mRecording;

    public void setAudioBufferCallback(AudioBufferCallback callback) {
        mCallback = callback;
    }

    public void start() {
        mRecording = true;
    }

    public void stop() {
        mRecording = false;
    }

    public interface AudioBufferCallback {
        void onGetAudioBuffer(byte[] buffer, int level);
    }
}
