/*
 * Base class for video sources that capture frames, such as camera and screen sources.
 * startCapture2 creates the subclass capturer and a factory video source on first use, makes the
 * texture helper once, then initializes and starts the capturer with the video source's observer.
 * createVideoTrack needs that video source, so it returns null until capture has been started
 * once. release stops capture and disposes the source and the helper, so the next start rebuilds
 * everything. A renderer made in the constructor receives the frames that subclasses pass to
 * deliverFrame.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;
import com.qiniu.droid.rtc.util.RtcConfigManager;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

/**
 * 带有采集功能的视频源，例如：摄像头、屏幕...
 */
public abstract class CaptureSource extends MediaSource {
    /**
     * True only from a successful startCapture2 until a stopCapture2 that does not throw, or until
     * release.
     */
    private boolean capturing = false;
    private EglBase.Context eglContext;
    private VideoRenderer renderer;
    private VideoCapturer capturer;
    private VideoSource videoSource;
    private SurfaceTextureHelper textureHelper;
    private QNVideoFormat videoFormat;
    private boolean hwCodecEnabled;

    CaptureSource(String tag, Context context, PeerConnectionFactory factory, EglBase.Context eglContext) {
        super(tag, context, factory);
        this.eglContext = eglContext;
        this.renderer = new VideoRenderer();
    }

    /**
     * 获取EGL上下文
     *
     * @return EGL上下文
     */
    public EglBase.Context getEglContext() {
        return this.eglContext;
    }

    /**
     * 设置该音视频源的本地预览界面
     *
     * @param previewView 预览界面
     */
    public void setPreviewView(QNSurfaceView previewView) {
        this.renderer.setSurfaceView(previewView);
    }

    /**
     * 设置该音视频源的窗口是否开启镜像
     *
     * @param mirror 是否开启镜像
     */
    public void setMirror(boolean mirror) {
        this.renderer.setMirror(mirror);
    }

    public void setHwCodecEnabled(boolean hwCodecEnabled) {
        this.hwCodecEnabled = hwCodecEnabled;
    }

    /**
     * 开始采集视频数据
     *
     * @param videoFormat 采集的视频格式
     */
    public void startCapture2(QNVideoFormat videoFormat) {
        Logging.d(TAG, "startCapture()");
        if (this.capturing) {
            Logging.d(TAG, "capturer has already started.");
        } else {
            // The capturer and video source are built together once, so a restart after
            // stopCapture2 reuses both.
            if (this.capturer == null) {
                this.capturer = createCapturer();
                if (this.capturer != null) {
                    if (this.videoSource != null) {
                        // it seems impossible that an existed videoSource need to be modified.
                        Logging.d(TAG, "create video source again. it seems impossible, please check!!!!");
                    }
                    // With hardware codecs on, the video source is made with the resolution
                    // alignment from RtcConfigManager; otherwise the plain screencast-only form is
                    // used.
                    if (this.hwCodecEnabled) {
                        this.videoSource = factory.createVideoSource(this.capturer.isScreencast(), true, RtcConfigManager.getInstance().getResolutionAlignment());
                    } else {
                        this.videoSource = factory.createVideoSource(this.capturer.isScreencast());
                    }
                }
            }

            // A subclass that returns null from createCapturer leaves capturing false, and a later
            // call tries to create it again.
            if (this.capturer == null) {
                Logging.e(TAG, "Failed to create capture");
            } else {
                Logging.d(TAG, "startCapture " + videoFormat.toString());
                // The texture helper and capture thread are made once and kept until release.
                if (this.textureHelper == null) {
                    this.textureHelper = SurfaceTextureHelper.create("CaptureThread", getEglContext());
                }
                // Initialize runs on every start, binding the capturer to this source's observer
                // so captured frames reach the tracks made from it.
                this.capturer.initialize(this.textureHelper, context, this.videoSource.getCapturerObserver());
                this.capturer.startCapture(videoFormat.width, videoFormat.height, videoFormat.frameRate);
                this.capturing = true;
            }
        }
    }

    /**
     * 停止采集音视频数据
     */
    public void stopCapture2() {
        Logging.d(TAG, "stopCapture()");
        if (!this.capturing) {
            Logging.d(TAG, "video capturer hasn't started.");
            return;
        }
        if (this.capturer == null) {
            Logging.w(TAG, "video capturer null.");
            return;
        }
        // If stopCapture throws, capturing stays true, so the source is still treated as running.
        try {
            this.capturer.stopCapture();
            this.capturing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新输出格式
     *
     * @param format 输出格式
     */
    public void updateOutputFormat(final QNVideoFormat format) {
        // The format is stored even before a video source exists, but it is applied only once one
        // does.
        videoFormat = format;
        if (videoSource != null) {
            videoSource.adaptOutputFormat(format.width, format.height, format.frameRate);
        }
    }

    /**
     * 创建VideoCapturer
     *
     * @return 创建的VideoCapturer
     */
    abstract VideoCapturer createCapturer();

    @Override
    public MediaStreamTrack createVideoTrack(String videoTrackID) {
        if (this.videoSource != null) {
            return factory.createVideoTrack(videoTrackID, this.videoSource);
        }
        return null;
    }

    /**
     * 释放音视频源
     */
    @Override
    public void release(ReleaseReason reason) {
        // Capture is stopped before the video source and texture helper are disposed, so the
        // capturer does not send frames to disposed objects.
        stopCapture2();
        if (this.videoSource != null) {
            this.videoSource.dispose();
            this.videoSource = null;
        }
        if (this.textureHelper != null) {
            this.textureHelper.dispose();
            this.textureHelper = null;
        }
        // Dropping the capturer makes the next startCapture2 call createCapturer and build a new
        // video source.
        this.capturer = null;
        this.capturing = false;
    }

    /**
     * 获取音视频源的输出格式
     *
     * @return 音视频源的输出格式
     */
    public QNVideoFormat getVideoFormat() {
        return videoFormat;
    }

    /**
     * 将本地音视频数据帧投递至渲染器进行渲染
     *
     * @param frame 本地采集到的音视频数据帧
     */
    void deliverFrame(VideoFrame frame) {
        if (this.renderer != null) {
            this.renderer.onFrame(frame);
        }
    }
}
