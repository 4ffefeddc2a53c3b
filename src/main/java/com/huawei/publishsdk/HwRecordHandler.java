/*
 * Forwards the MP4 muxer's pause and resume notices to a HwRecordListener by posting them to the
 * main looper, so the listener runs on the main thread whichever thread calls notify.
 */
package com.huawei.publishsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Carries the MP4 recorder's events to its listener on the main thread.
 */
public class HwRecordHandler extends Handler {
    private final HwRecordListener mListener;

    public HwRecordHandler(HwRecordListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    public void notifyRecordPause() {
        // post only queues the call, so the listener runs after the caller returns.
        post(mListener::onRecordPause);
    }

    public void notifyRecordResume() {
        post(mListener::onRecordResume);
    }

    public interface HwRecordListener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }
}
