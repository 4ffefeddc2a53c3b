/*
 * A video sink that applies beauty filtering to texture frames and hands frames to an app capture
 * callback. Beauty settings are stored by any caller and applied on the next texture frame through
 * a volatile pending flag. startProcessing sets up the engine and reports capture start, and
 * stopProcessing reports the stop and frees the GL resources. The callback is read and written
 * under callbackLock. onFrame sends NV21 callback frames straight to onPreviewFrame, and texture
 * frames through processTexture, which can swap in the filtered texture before onRenderingFrame.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.opengl.GLES20;
import android.support.annotation.WorkerThread;

import com.qiniu.droid.beauty.BeautyEngine;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNFourCC;
import com.qiniu.droid.rtc.util.CommonUtils2;
import com.qiniu.droid.rtc.util.SharedLibraryNameHelper;

import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.Logging;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VideoProcessor implements VideoSink {
    private final Context context;
    private boolean released = false;
    private final Object callbackLock = new Object();
    private GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    private int frameWidth;
    private int frameHeight;
    /**
     * Set by setBeautySetting2 on any thread and cleared by processTexture on the render thread,
     * so the new setting is applied once, in GL context, on the next processed frame.
     */
    private volatile boolean settingPending = false;
    private QNBeautySetting beautySetting;
    private QNCaptureVideoCallback cameraCallback;
    private BeautyEngine beautyEngine;

    public VideoProcessor(Context context) {
        this.context = context;
    }

    // 设置美颜参数
    public void setBeautySetting2(QNBeautySetting beautySetting) {
        Logging.d("RTCVideoProcessor", "setBeautySetting()");
        this.beautySetting = beautySetting;
        settingPending = true;
    }

    /**
     * Builds the beauty engine only the first time, if the library is available, then releases and
     * re-inits it so each start begins with fresh GL state and the current orientation.
     */
    public void startProcessing() {
        if (beautyEngine == null && SharedLibraryNameHelper.isBeautyAvailable(true)) {
            // fb if the library available
            Logging.i("RTCVideoProcessor", "using the built-in fb");
            beautyEngine = new BeautyEngine();
        }
        if (beautyEngine != null) {
            beautyEngine.release();
            beautyEngine.init(context.getApplicationContext(), CommonUtils2.getGlEsVersion(context), 0);
            beautyEngine.setPortrait(!CommonUtils2.isLandscape(context));
            GLES20.glGetError(); // ignore gl error
        }
        synchronized (callbackLock) {
            if (cameraCallback != null) {
                cameraCallback.onCaptureStarted();
            }
        }
    }

    /**
     * Resetting the frame size to 0 forces processTexture to resize the buffer and engine on the
     * next start, because no real frame is 0 by 0.
     */
    public void stopProcessing() {
        synchronized (callbackLock) {
            if (cameraCallback != null) {
                cameraCallback.onCaptureStopped();
            }
        }
        if (beautyEngine != null) {
            beautyEngine.release();
            GLES20.glGetError(); // ignore gl error
        }
        this.frameBuffer.release();
        this.frameWidth = 0;
        this.frameHeight = 0;
    }

    public void setCameraVideoCallback2(final QNCaptureVideoCallback cameraVideoCallback) {
        Logging.d("RTCVideoProcessor", "setCameraVideoCallback()");
        synchronized (callbackLock) {
            this.cameraCallback = cameraVideoCallback;
        }
    }

    public void release() {
        Logging.d("RTCVideoProcessor", "dispose()");
        if (!released) {
            released = true;
            synchronized (callbackLock) {
                this.cameraCallback = null;
            }
        }
    }

    // VideoSink
    @Override
    public void onFrame(final VideoFrame videoFrame) {
        // After release, every frame is dropped, even if a callback is set again.
        if (released) {
            return;
        }
        // Callback frames are assumed to carry an NV21 buffer; the cast fails for any other buffer
        // type.
        if (videoFrame.isForCallback()) {
            synchronized (callbackLock) {
                if (cameraCallback != null) {
                    NV21Buffer buffer = (NV21Buffer) videoFrame.getBuffer();
                    cameraCallback.onPreviewFrame(buffer.getData(), buffer.getWidth(), buffer.getHeight(),
                            videoFrame.getRotation(), QNFourCC.FOURCC_NV21, videoFrame.getTimestampNs());
                }
            }
        } else {
            VideoFrame.Buffer b = videoFrame.getBuffer();
            // Texture frames are touched only when there is a beauty engine or a callback to
            // serve; other frames pass through unchanged.
            if (b instanceof VideoFrame.TextureBuffer && (beautyEngine != null || cameraCallback != null)) {
                processTexture(videoFrame);
            }
        }
    }

    @WorkerThread
    private void processTexture(final VideoFrame videoFrame) {
        final VideoFrame.TextureBuffer buffer = (VideoFrame.TextureBuffer) videoFrame.getBuffer();
        final int width = buffer.getWidth();
        final int height = buffer.getHeight();
        int texture = buffer.getTextureId();
        final long ts = videoFrame.getTimestampNs();
        if (beautyEngine != null) {
            if (settingPending) {
                settingPending = false;
                applyBeautySetting(beautySetting);
            }
            // Resizes the output buffer and the engine only when the frame size changes, for
            // example from 1280x720 to 640x480, not on every frame.
            if (frameWidth != width || frameHeight != height) {
                frameWidth = width;
                frameHeight = height;
                this.frameBuffer.setSize(frameWidth, frameHeight);
                beautyEngine.setSize(context.getApplicationContext(), frameWidth, frameHeight);
                Logging.d("RTCVideoProcessor", "texture for beauty " + frameBuffer.getTextureId());
            }
            int textureFB = this.frameBuffer.getTextureId();
            // A texture ID of 0 means the buffer has no texture yet, so the frame is left
            // unfiltered.
            if (textureFB != 0) {
                beautyEngine.process(texture, width, height, textureFB);
                // ensure unbind the frame buffer texture
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glGetError(); // ignore gl error
                // The frame buffer is changed in place to point at the filtered RGB texture, so
                // later sinks of this frame see the filtered image.
                buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                buffer.setTextureId(textureFB);
            }
        }
        // Checks outside the lock to skip locking when no callback is set, then checks again
        // inside because another thread may have cleared it.
        if (cameraCallback != null) {
            synchronized (callbackLock) {
                if (cameraCallback != null) {
                    cameraCallback.onRenderingFrame(buffer, ts);
                }
            }
        }
    }

    @WorkerThread
    private void applyBeautySetting(QNBeautySetting setting) {
        // All three values stay 0 when the setting is null or disabled, which sends zero levels to
        // the engine.
        float beauty = 0.f;
        float whitening = 0.f;
        float redden = 0f;
        if (setting != null && setting.isEnabled()) {
            // Whitening is capped at 1 and then halved: 0.8 becomes 0.4, and 1.5 is capped to 1
            // then becomes 0.5.
            whitening = setting.getWhiten() > 1.f ? 1.f : setting.getWhiten(); // 美白
            whitening = whitening / 2.f;
            redden = setting.getRedden();
            beauty = setting.getBeautyLevel();
        }
        beautyEngine.setWhiten(whitening);
        beautyEngine.setRedden(redden);
        beautyEngine.setBeautyLevel(beauty);
    }
}
