package com.huawei.publishsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Carries the encoder's events (weak or resumed network, bad arguments) to its listener on the main thread.
 */
public class HwEncodeHandler extends Handler {
    private final HwEncodeListener mListener;

    public HwEncodeHandler(HwEncodeListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    public interface HwEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }
}
