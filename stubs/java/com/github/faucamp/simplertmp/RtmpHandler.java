// Stand-in for SimpleRtmp's RtmpHandler (com.github.faucamp.simplertmp): carries a publisher's RTMP
// events to its listener on the main thread.
package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler extends Handler {
    /**
     * Held as a strong reference. The library's RtmpHandler keeps its listener through a
     * WeakReference.
     */
    private final RtmpListener mListener;

    public RtmpHandler(RtmpListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    /**
     * Only four of the listener's events have a notify method in this stub; the library has one
     * for each event.
     */
    public void notifyRtmpConnecting(final String msg) {
        post(() -> mListener.onRtmpConnecting(msg));
    }

    public void notifyRtmpIOException(final IOException e) {
        post(() -> mListener.onRtmpIOException(e));
    }

    public void notifyRtmpDisconnected() {
        post(() -> mListener.onRtmpDisconnected());
    }

    public void notifyRtmpStopped() {
        post(() -> mListener.onRtmpStopped());
    }

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }
}
