/*
 * Provides a screen capture source whose capturer is created only when the device reports screen
 * capture support. The capturer is cached until release disposes and clears it.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNScreenCaptureUtil;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.capture.screen.ScreenCapturer;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;

public class ScreenVideoTrack extends CaptureSource {
    private static final String LOG_TAG = "VideoTrackScreen";
    private VideoCapturer screenCapturer;

    public ScreenVideoTrack(Context context, PeerConnectionFactory factory,
                            EglBase.Context shareContext) {
        super(LOG_TAG, context, factory, shareContext);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_SCREEN;
    }

    @Override
    VideoCapturer createCapturer() {
        // When screen capture is not supported, this returns null and nothing is cached, so every
        // later call checks support again.
        return screenCapturer != null ? screenCapturer : (screenCapturer = (QNScreenCaptureUtil.isScreenCaptureSupported()) ?
                ScreenCapturer.create() : null);
    }

    @Override
    public void release(ReleaseReason reason) {
        // Release happens for any reason, and clearing the field lets the next createCapturer
        // build a new capturer.
        super.release(reason);
        if (screenCapturer != null) {
            screenCapturer.dispose();
            screenCapturer = null;
        }
    }
}
