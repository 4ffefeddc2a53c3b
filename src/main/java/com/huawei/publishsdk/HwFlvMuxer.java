package com.huawei.publishsdk;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Packs the encoded frames as FLV and pushes them to the RTMP url. There is no RTMP server to reach
 * here: start reports connecting, then the failure and the disconnect through the RtmpHandler, which is
 * how the push screen learns that no stream is there.
 */
public class HwFlvMuxer {
    private final String mCodec;
    private final RtmpHandler mHandler;
    private final AtomicInteger mVideoFrameCache = new AtomicInteger(0);
    private int mWidth;
    private int mHeight;
    private boolean mStarted;

    public HwFlvMuxer(String codec, RtmpHandler handler) {
        mCodec = codec;
        mHandler = handler;
    }

    public AtomicInteger getVideoFrameCacheNumber() {
        return mVideoFrameCache;
    }

    public void setVideoResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void start(String rtmpUrl) {
        mStarted = true;
        mHandler.notifyRtmpConnecting("connecting " + rtmpUrl);
        mHandler.notifyRtmpIOException(new IOException("no RTMP stream can be pushed to " + rtmpUrl));
        mHandler.notifyRtmpDisconnected();
    }

    public void stop() {
        if (mStarted) {
            mStarted = false;
            mVideoFrameCache.set(0);
            mHandler.notifyRtmpStopped();
        }
    }
}
