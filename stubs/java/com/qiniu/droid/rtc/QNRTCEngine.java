// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 连麦引擎。There is no media engine or signalling server behind this stand-in: capture does
 * nothing, and joinRoom answers on the main thread with an error (the room stays IDLE).
 */
public class QNRTCEngine {
    /** joinRoom's error: no RTC engine on this build */
    public static final int ERROR_NO_ENGINE = 10001;

    private final QNRTCEngineEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private QNRTCEngine(QNRTCEngineEventListener listener) {
        this.listener = listener;
    }

    public static QNRTCEngine createEngine(Context context, QNRTCSetting setting, QNRTCEngineEventListener listener) {
        return new QNRTCEngine(listener);
    }

    public QNTrackInfoBuilder createTrackInfoBuilder() {
        return new QNTrackInfoBuilder();
    }

    public void startCapture() {
    }

    public void stopCapture() {
    }

    public void joinRoom(String roomToken) {
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onError(ERROR_NO_ENGINE, "cannot connect: no RTC engine on this build");
            }
        });
    }

    public void publishTracks(List<QNTrackInfo> trackInfoList) {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
