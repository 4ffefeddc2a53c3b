/*
 * Accepts raw NV21 frames from the caller and feeds them into a lazily created external capturer.
 * inputFrame wraps the bytes in a WebRTC VideoFrame, delivers it through the base source and then
 * pushes it to the capturer. createCapturer must have run first, or frames are dropped with an
 * error.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.externalvideo.ExternalVideoCapturer;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class ExternalVideoTrack extends CaptureSource {
    private static final String LOG_TAG = "VideoTrackImport";
    private ExternalVideoCapturer externalCapturer;

    public ExternalVideoTrack(Context context,
                              PeerConnectionFactory factory,
                              EglBase.Context shareContext) {
        super(LOG_TAG, context, factory, shareContext);
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_EXTERNAL;
    }

    @Override
    VideoCapturer createCapturer() {
        return externalCapturer != null ? externalCapturer : (externalCapturer = new ExternalVideoCapturer());
    }

    @Override
    public void release(ReleaseReason reason) {
        // Unlike the camera track, this releases for any reason. The capturer is then disposed and
        // cleared, so the next createCapturer builds a new one.
        super.release(reason);
        if (externalCapturer != null) {
            externalCapturer.dispose();
            externalCapturer = null;
        }
    }

    public void inputFrame(byte[] data, int width, int height, int rotation, long timeStamp) {
        if (externalCapturer == null) {
            Logging.e(LOG_TAG, "inputVideoFrame error :externalVideoCapturer can't be null!");
            return;
        }
        if (data == null) {
            Logging.e(LOG_TAG, "inputVideoFrame error : frame data can't be null!");
            return;
        }
        // The buffer has no release callback, and rotation and timeStamp are passed into the
        // VideoFrame unchanged.
        NV21Buffer nv21Buffer = new NV21Buffer(data, width, height, null);
        VideoFrame videoFrame = new VideoFrame(nv21Buffer, rotation, timeStamp);
        super.deliverFrame(videoFrame);
        externalCapturer.pushFrame(videoFrame);
    }
}
