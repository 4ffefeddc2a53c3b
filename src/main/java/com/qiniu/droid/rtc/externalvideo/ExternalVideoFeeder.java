/*
 * Turns raw NV21 byte arrays from the app into video frames and pushes them into a capturer it
 * creates. It also registers itself as that capturer's sink, so each pushed frame is passed to the
 * local renderer if one is set. createCapturer must run before inputVideoFrame.
 */
package com.qiniu.droid.rtc.externalvideo;

import com.qiniu.droid.rtc.renderer.video.VideoRenderer;

import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class ExternalVideoFeeder implements VideoSink {
    private VideoRenderer renderer;
    private ExternalVideoCapturer capturer;

    public void setRenderer(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Null data is logged and dropped; width, height and rotation are passed on without any
     * checks.
     */
    public void inputVideoFrame(byte[] data, int width, int height, int rotation, long timeStampNs) {
        if (data == null) {
            Logging.e("ExternalVideoManager", "inputVideoFrame error : frame data can't be null!");
            return;
        }
        // Wraps the caller's array with no release callback, so the array must stay unchanged
        // while the frame is still in use.
        NV21Buffer buffer = new NV21Buffer(data, width, height, null);
        final VideoFrame videoFrame = new VideoFrame(buffer, rotation, timeStampNs);
        capturer.pushFrame(videoFrame);
    }

    public ExternalVideoCapturer createCapturer() {
        capturer = new ExternalVideoCapturer();
        capturer.setSink(this);
        return capturer;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if (renderer != null) {
            renderer.onFrame(videoFrame);
        }
    }
}
