/*
 * A VideoCapturer with no capture of its own: frames come in through pushFrame, go to an optional
 * sink, and then go to the observer that initialize stored. The start, stop, format and dispose
 * calls do nothing, because pushFrame is the only way frames enter.
 */
package com.qiniu.droid.rtc.externalvideo;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class ExternalVideoCapturer implements VideoCapturer {
    private VideoSink sink;
    private CapturerObserver observer;

    public void setSink(VideoSink sink) {
        this.sink = sink;
    }

    /**
     * initialize must run before the first push so the observer is set; the sink gets each frame
     * before the observer does.
     */
    public void pushFrame(VideoFrame videoFrame) {
        if (sink != null) {
            sink.onFrame(videoFrame);
        }
        observer.onFrameCaptured(videoFrame);
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public void startCapture(int i, int i1, int i2) {

    }

    @Override
    public void stopCapture() {

    }

    @Override
    public void changeCaptureFormat(int i, int i1, int i2) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
