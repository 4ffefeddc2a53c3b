/*
 * Wraps capture sources and a shared encoder into a live RTMP publisher with optional MP4
 * recording. Video frames come from a camera view callback or from pushExternVideoFrame, and PCM
 * buffers come from HwAudioRecorder; both land in bounded queues that drop the oldest entry when
 * full. startPublish starts one worker thread per queue, and each worker drains its queue into the
 * encoder, which feeds whichever FLV and MP4 muxers were attached. The encoder and muxers are
 * static, so every instance shares them. stopPublish interrupts and joins both workers before it
 * stops the FLV muxer and the encoder.
 */
package com.huawei.publishsdk;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HwPublisher {
    /**
     * Static, so one encoder is shared by all publishers in the process. setEncodeHandler replaces
     * it and release clears it, and most getters return 0 or false while it is null.
     */
    public static HwEncoder mEncoder=null;
    public static HwFlvMuxer mFlvMuxer=null;
    public static HwMp4Muxer mMp4Muxer=null;
    /**
     * Codec MIME strings for H.264 and H.265 video.
     */
    public static final String H264 = "video/avc";
    public static final String H265 = "video/hevc";
    /**
     * Static and volatile: the last URL given to startPublish, readable from any thread.
     */
    public static volatile String mRtmpUrl;
    /**
     * Send-type values. The video worker tests the 0x02 bit, so 0x02 and 0x03 encode video. The
     * audio worker substitutes silence only when the type equals 0x02 exactly.
     */
    public static final int sendAudioOnly=0x01;
    public static final int sendVideoOnly=0x02;
    public static final int sendAudioVideoBoth=0x03;
    /**
     * Tags stored in HWVideoFrame.type. The video worker sends ARGB and RGBA frames to the RGBA
     * encode path at 4 bytes per pixel, and NV21 frames to the NV21 path at 1.5 bytes per pixel.
     */
    public static final int ARGB=0x02;
    public static final int RGBA=0x01;
    public static final int NV21=0x03;
    private Context mContext;
    private HwAudioRecorder mAudioRecord;
    private HwCamera2View mCamera2View;
    private HwCameraView mCameraView;
    private HwCameraSurfaceView mCameraSurfaceView;
    /**
     * Last known camera frame size. It is {0, 0} until setPreviewResolution sets it, and it is
     * replaced on every accepted Camera2 or surface-view frame.
     */
    private int[] mPreviewResolution = new int[]{0, 0};
    private int mSendType = HwPublisher.sendAudioVideoBoth;
    private boolean mIsStatisticEnable = true;
    private boolean mIsExternCapture = false;
    private HwAudioCallback mAudioCallback = null;
    private HwPreviewCallback mPrevCb = null;

    private Thread aEncoderWorker;
    private Thread vEncoderWorker;
    private HwSendDataTimer sendDataTimely;

    /**
     * Most recent frame taken by the video worker and most recent frame produced by capture;
     * startCamera and stopCamera reset both.
     */
    private volatile HWVideoFrame videoframeOut = null;
    private volatile HWVideoFrame videoframeIn = null;

    private volatile byte[] audioBuff=null;
    /**
     * Producer-consumer queues between the capture callbacks and the two encoder workers.
     * Producers cap video at 15 entries and audio at 50 by dropping the oldest.
     */
    private volatile ConcurrentLinkedQueue<HWVideoFrame> mVideoByteCache = new ConcurrentLinkedQueue<HWVideoFrame>();
    private volatile ConcurrentLinkedQueue<byte[]> mAudioByteCache = new ConcurrentLinkedQueue<byte[]>();

    /**
     * Monitors used only for wait/notify. Capture notifies after queuing, and each worker waits on
     * its lock for at most 100 ms once its queue is drained or encoding is disabled.
     */
    private final Object writeVideoLock = new Object();
    private final Object writeAudioLock = new Object();

    /**
     * State for calcSamplingFps: the measured rate, the frames counted in the current window, and
     * the window start in milliseconds.
     */
    private double mSendVideoFps;
    private int videoFrameCount;
    private long lastTimeMillis;

    /**
     * Gates camera callbacks from queuing frames. It is set at the very start of startPublish and
     * cleared by stopPublish.
     */
    private boolean mIsPublishing = false;

    private static final String TAG = "HwPublisher";

    /**
     * 外部采集时使用
     */
    public HwPublisher(Context context) {
        // External capture: no camera view is attached, so frames must arrive through
        // pushExternVideoFrame.
        mIsExternCapture = true;
        mContext = context;
    }

    /**
     * Camera2 variant: installs its preview callback at construction, so NV21 frames flow as soon
     * as the view delivers them.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HwPublisher(Context context, HwCamera2View surfaceView, HwPreviewCallback mPrevVideoCb, boolean isExternCapture) {
        mPrevCb = mPrevVideoCb;
        mIsExternCapture = isExternCapture;
        mCamera2View = surfaceView;
        mContext = context;
        mCamera2View.setPreviewCallback(new HwCamera2View.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height, int rotation) {
                // Accepts only buffers holding at least a full NV21 frame, width*height*3/2 bytes;
                // for 640x480 that is 460800. Shorter buffers are ignored entirely, including for
                // fps sampling.
                if (data.length >= width * height * 3 / 2) {
                    calcSamplingFps();
                    mPreviewResolution = new int[]{width, height};
                    videoframeIn = new HWVideoFrame();
                    videoframeIn.data = data;
                    videoframeIn.width = width;
                    videoframeIn.height = height;
                    videoframeIn.rotation = rotation;
                    videoframeIn.type=NV21;
                    if (mPrevCb != null) {
                        mPrevCb.onGetHwVideoFrame(videoframeIn);
                    }
                    // The app callback sees every accepted frame, but frames are queued only while
                    // publishing with internal capture. No notify follows, so the video worker
                    // finds these frames at its next 100 ms timed wake.
                    if (!mIsExternCapture && mIsPublishing) {
                        mVideoByteCache.add(videoframeIn);
                        if (mVideoByteCache.size() > 15) {
                            mVideoByteCache.poll();
                        }
                    }
                }
            }
        });
    }

    public HwPublisher(Context context, HwCameraSurfaceView surfaceView, HwPreviewCallback mPrevVideoCb, boolean isExternCapture) {
        mPrevCb = mPrevVideoCb;
        mIsExternCapture = isExternCapture;
        mCameraSurfaceView = surfaceView;
        mContext = context;
        // Same NV21 capture path as the Camera2 constructor, bound to the surface view's callback.
        mCameraSurfaceView.setPreviewCallback(new HwCameraSurfaceView.CameraSurfaceViewPreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height, int rotation) {
                if (data.length >= width * height * 3 / 2) {
                    calcSamplingFps();
                    mPreviewResolution = new int[]{width, height};
                    videoframeIn = new HWVideoFrame();
                    videoframeIn.data = data;
                    videoframeIn.width = width;
                    videoframeIn.height = height;
                    videoframeIn.rotation = rotation;
                    videoframeIn.type=NV21;
                    if (mPrevCb != null) {
                        mPrevCb.onGetHwVideoFrame(videoframeIn);
                    }
                    if (!mIsExternCapture && mIsPublishing) {
                        mVideoByteCache.add(videoframeIn);
                        if (mVideoByteCache.size() > 15) {
                            mVideoByteCache.poll();
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike the other camera constructors, this one installs no callback; startCamera installs
     * the ARGB callback on this view.
     */
    public HwPublisher(Context context, HwCameraView cameraView, HwPreviewCallback mPrevVideoCb, boolean isExternCapture) {
        mCameraView = cameraView;
        mIsExternCapture = isExternCapture;
        mContext = context;
        mPrevCb = mPrevVideoCb;
    }

    /**
     * 计算视频帧采样帧率
     */
    private void calcSamplingFps() {
        // The first call only opens a window. Each later call counts a frame, and once the count
        // reaches the encoder's VFPS the rate becomes count*1000/elapsed. Example: with VFPS 25
        // and frames 40 ms apart, 25 frames span 960 ms, giving 26.04 fps. An elapsed time of 0
        // yields Infinity because the division is done in double.
        if (videoFrameCount == 0) {
            lastTimeMillis = System.nanoTime() / 1000000;
            ++videoFrameCount;
        } else if (++videoFrameCount >= mEncoder.VFPS) {
            long elapsed = (System.nanoTime() / 1000000) - lastTimeMillis;
            mSendVideoFps = (videoFrameCount * 1000.0 / elapsed);
            // Resetting to 0 makes the next frame open a fresh window rather than extend this one.
            videoFrameCount = 0;
        }
    }
    /**
     * Capability queries answer false until setEncodeHandler has created the encoder.
     */
    public synchronized boolean canHardEncode() {
        return mEncoder != null ? mEncoder.canHardEncode() : false;
    }

    /**
     * 是否支持软编，返回false时软编不可用
     *
     * @return true 支持软编, false 不支持软编
     */
    public synchronized boolean canSoftEncode() {
        return mEncoder != null ? mEncoder.canSoftEncode() : false;
    }

    /**
     * 获取音频编码码率
     */
    public int getABitrate() {
        return null != mEncoder ? mEncoder.getABitrate() : 0;
    }

    /**
     * 获取编码声道设置
     */
    public int getAChannelConfig() {
        return null != mEncoder ? mEncoder.getAChannelConfig() : 0;
    }

    /**
     * 获取编码采样率
     */
    public int getASamplerate() {
        return null != mEncoder ? mEncoder.getASamplerate() : 0;
    }

    /**
     * 查看当前摄像头ID
     * @return 摄像头ID，外部采集或无摄像头时为-1
     */
    public int getCamraId(){
        // Reports an id only for mCameraView or mCameraSurfaceView with internal capture; a
        // HwCamera2View publisher also gets -1.
        if(!mIsExternCapture){
            if(mCameraView!=null){
                return mCameraView.getCameraId();
            }else if(mCameraSurfaceView!=null){
                return mCameraSurfaceView.getCameraId();
            }
        }
        return -1;
    }
    /**
     * 获取摄像头最大焦距
     *
     * @return 最大焦距值
     */
    public int getMaxZoom() {
        // Zoom and focus calls consult mCameraView first and mCameraSurfaceView second. With
        // neither, as with HwCamera2View or external capture, they return 0 or false, or do
        // nothing.
        if(mCameraView!=null){
            return mCameraView.getMaxZoom();
        }else if(mCameraSurfaceView!=null){
            return mCameraSurfaceView.getMaxZoom();
        }
        return 0;
    }

    /**
     * Returns the field's own array, so a caller that writes into it changes the stored value.
     */
    public int[] getPreviewResolution() {
        return mPreviewResolution;
    }

    public String getRtmpUrl(){
        return mRtmpUrl;
    }

    /**
     * 获取sdk版本号，未设置Context时返回null
     */
    public String getSDKVersion() {
        // The version comes from the app's string resources, so a Context is required.
        if (mContext == null) {
            return null;
        }
        Log.i(TAG, "getSDKVersion:" + mContext.getResources().getString(R.string.sdk_version));
        return mContext.getResources().getString(R.string.sdk_version);
    }

    /**
     * 查看当前编码的视频码率
     */
    public int getVBitrate() {
        return mEncoder != null ? mEncoder.getVBitrate() : 0;
    }

    /**
     * 软编时查看当前的编码预置值
     */
    public String getVCodecPreset() {
        return mEncoder != null ? mEncoder.getVCodecPreset() : "";
    }

    /**
     * 获取编码视频高度
     */
    public int getVOutHeight() {
        return null != mEncoder ? mEncoder.getVOutHeight() : 0;
    }

    /**
     * 获取编码视频宽度
     */
    public int getVOutWidth() {
        // Like the other getters, this one returns 0 when mEncoder is null.
        return null != mEncoder ? mEncoder.getVOutWidth() : 0;
    }

    /**
     * 获取推流缓存帧数
     *
     * @return 缓存帧数
     */
    public synchronized int getVSendBufSize() {
        // Number of video frames waiting in the FLV muxer's send cache, or 0 without an RTMP
        // muxer.
        return null != mFlvMuxer ? mFlvMuxer.getVideoFrameCacheNumber().get() : 0;
    }

    /**
     * 获取本地采样的视频帧率值
     */
    public double getVSendFps() {
        // Rate measured by calcSamplingFps from arriving frames, distinct from the configured rate
        // returned by getVSetFps. It stays 0 until the first full window completes.
        return mSendVideoFps;
    }

    /**
     * 获取sdk设置的视频帧率值
     */
    public int getVSetFps() {
        return mEncoder != null ? mEncoder.getVfps() : 0;
    }

    /**
     * 获取设置的gop值
     */
    public int getVSetGop() {
        return mEncoder != null ? mEncoder.getVgop() : 0;
    }

    /**
     * 查看当前使用的焦距
     *
     * @return 当前使用焦距
     */
    public int getZoom() {
        if(mCameraView!=null){
            return mCameraView.getZoom();
        }else if(mCameraSurfaceView!=null){
            return mCameraSurfaceView.getZoom();
        }
        return 0;
    }

    /**
     * 查看编码器当前是否启用
     */
    public synchronized boolean isEncodeEnabled() {
        return mEncoder != null ? mEncoder.isEnabled() : false;
    }

    /**
     * 是否是软编，软编返回true,硬编返回false
     */
    public boolean isSoftEncoder() {
        return mEncoder != null ? mEncoder.isSoftEncoder() : false;
    }

    /**
     * 是否支持变焦
     */
    public boolean isSupportZoom() {
        if(mCameraView!=null){
            return mCameraView.isSupportZoom();
        }else if(mCameraSurfaceView!=null){
            return mCameraSurfaceView.isSupportZoom();
        }
        return false;
    }

    public synchronized void pauseRecord() {
        // Recording controls require a HwCameraView or HwCameraSurfaceView plus a muxer from
        // setRecordHandler; otherwise they do nothing.
        if(mCameraView==null&&mCameraSurfaceView==null){
            return;
        }
        if (null == mMp4Muxer) {
            return;
        }
        mMp4Muxer.pause();
    }

    public synchronized void pushExternVideoFrame(HWVideoFrame videoFrame){
        // External frames are queued whether or not publishing has started, with the same 15-frame
        // drop-oldest cap; startPublish discards any queued before it. The notify wakes the video
        // worker at once instead of after its 100 ms wait.
        mVideoByteCache.add(videoFrame);
        if(mVideoByteCache.size()>15){
            mVideoByteCache.poll();
        }
        calcSamplingFps();
        synchronized (writeVideoLock) {
            writeVideoLock.notifyAll();
        }
    }

    /**
     * 重新设置输出分辨率
     * @param width 输出宽
     * @param height 输出高
     */
    public synchronized void reSetEncoderResolution(final int width, final int height) {
        // Pending audio and video are discarded first. The encoder is then stopped and given the
        // new output size, the FLV muxer receives the same size, and the encoder restarts.
        if(mAudioByteCache==null){
            return;
        }
        mAudioByteCache.clear();
        if(mVideoByteCache==null){
            return;
        }
        mVideoByteCache.clear();
        if(mEncoder==null){
            return;
        }
        mEncoder.stop();
        setOutputResolution(width,height);
        mFlvMuxer.setVideoResolution(width,height);
        mEncoder.start();
    }

    public void release() {
        // Only drops references; apart from the statistics timer, nothing is stopped or joined
        // here. To halt threads and devices, call stopPublish, stopCamera and stopAudioRecord
        // first. Because the encoder and muxers are static, nulling them here affects every
        // instance.
        if (null != mEncoder) {
            mEncoder = null;
        }
        if (null != mFlvMuxer) {
            mFlvMuxer = null;
        }
        if (null != mMp4Muxer) {
            mMp4Muxer = null;
        }
        if (null != mCameraView) {
            mCameraView = null;
        }
        if (null != mCameraSurfaceView) {
            mCameraSurfaceView = null;
        }
        if (null != mCamera2View) {
            mCamera2View = null;
        }
        if (null != mAudioRecord) {
            mAudioRecord = null;
        }
        if (null != aEncoderWorker) {
            aEncoderWorker = null;
        }
        if (null != vEncoderWorker) {
            vEncoderWorker = null;
        }
        if (null != sendDataTimely) {
            sendDataTimely.stop();
        }
    }

    public synchronized void resumeRecord() {
        if(mCameraView==null&&mCameraSurfaceView==null){
            return;
        }
        if(null==mMp4Muxer){
            return;
        }
        mMp4Muxer.resume();
    }

    /**
     * 设置音频编码码率
     *
     * @param bitrate 码率 例如64*1000(64kbs)
     */
    public void setABitrate(int bitrate) {
        if (null != mEncoder) {
            mEncoder.setABitrate(bitrate);
        }
    }

    /**
     * 设置编码声道
     *
     * @param channelConfig 声道  例如 AudioFormat.CHANNEL_IN_STEREO
     */
    public void setAChannelConfig(int channelConfig) {
        if (null != mEncoder) {
            mEncoder.setAChannelConfig(channelConfig);
        }
    }

    /**
     * 设置编码采样率
     *
     * @param sampleRate 采样率 例如 44100
     */
    public void setASamplerate(int sampleRate) {
        if (null != mEncoder) {
            mEncoder.setASamplerate(sampleRate);
        }
    }

    /**
     * 创建编码器并设置回调接口
     *
     * @param handler     HwEncodeHandler    回调对象
     * @param encoderName 编码名    HwPublisher.H264 或 HwPublisher.H265
     */
    public void setEncodeHandler(HwEncodeHandler handler, String encoderName) {
        // Each call builds a new encoder and attaches any muxers already created. setRtmpHandler
        // and setRecordHandler attach to an existing encoder the same way, so the three handlers
        // can be set in any order.
        mEncoder = new HwEncoder(handler, encoderName);
        if (null != mFlvMuxer) {
            mEncoder.setFlvMuxer(mFlvMuxer);
        }
        if (null != mMp4Muxer) {
            mEncoder.setMp4Muxer(mMp4Muxer);
        }
    }

    /**
     * 设置焦点
     *
     * @param point 焦点位置
     */
    public void setFocus(Point point) {
        if(mCameraView!=null){
            mCameraView.setFocus(point);
        }else if(mCameraSurfaceView!=null){
            mCameraSurfaceView.setFocus(point);
        }
    }

    /**
     * 设置麦克风录制回调
     *
     * @param mAudioCallback HwAudioCallback
     */
    public void setHwAudioCallback(HwAudioCallback mAudioCallback) {
        this.mAudioCallback = mAudioCallback;
    }

    /**
     * 设置自动聚焦回调
     *
     * @param autoFocusCallback {@link Camera.AutoFocusCallback}
     */
    public void setHwCameraAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
        if(mCameraView!=null){
            mCameraView.setAutoFocusCallback(autoFocusCallback);
        }else if(mCameraSurfaceView!=null){
            mCameraSurfaceView.setAutoFocusCallback(autoFocusCallback);
        }
    }

    /**
     * 设置原始视频帧回调
     *
     * @param mPrevVideoCb HwPreviewCallback
     */
    public void setHwPreviewVideoCallback(HwPreviewCallback mPrevVideoCb) {
        // The callback is replaced only when a HwCameraView or HwCameraSurfaceView exists;
        // otherwise the value from construction stays in place.
        if (mCameraView != null||mCameraSurfaceView!=null) {
            mPrevCb = mPrevVideoCb;
        }
    }

    /**
     * 设置编码输出分辨率，宽不大于高时按竖屏设置，否则按横屏设置
     *
     * @param width  输出宽
     * @param height 输出高
     */
    public void setOutputResolution(int width, int height) {
        // Example: 720x1280 and 720x720 go to the portrait setter, and 1280x720 goes to the
        // landscape one. The encoder must already exist, since it is dereferenced without a check.
        if (width <= height) {
            //竖屏
            mEncoder.setPortraitResolution(width, height);
        } else {
            //横屏
            mEncoder.setLandscapeResolution(width, height);
        }
    }

    /**
     * 设置摄像头预览分辨率
     *
     * @param width  预览宽
     * @param height 预览高
     * @return 实际使用的预览分辨率，外部采集或无摄像头时为{0，0}，
     * 该分辨率为原始视频帧分辨率而不是sdk的编码分辨率,sdk的编码分辨率为{@link #setOutputResolution(int, int)}设置
     */
    public int[] setPreviewResolution(int width, int height) {
        // The size the camera view returns is stored in mPreviewResolution and returned. A
        // HwCamera2View is not consulted.
        if(!mIsExternCapture&&mCameraView!=null){
            mPreviewResolution = mCameraView.setPreviewResolution(width, height);
            return mPreviewResolution;
        }else if(!mIsExternCapture&&mCameraSurfaceView!=null){
            mPreviewResolution = mCameraSurfaceView.setPreviewResolution(width,height);
            return mPreviewResolution;
        }
        return new int[]{0,0};
    }

    /**
     * 设置录制类对象
     *
     * @param handler HwRecordHandler
     */
    public void setRecordHandler(HwRecordHandler handler) {
        mMp4Muxer = new HwMp4Muxer(handler);
        if (null != mEncoder) {
            mEncoder.setMp4Muxer(mMp4Muxer);
        }
    }

    /**
     * rtmp推流设置
     *
     * @param handler rtmp回调对象
     * @param rtmpUrl rtmp推流地址
     */
    public void setRtmpHandler(RtmpHandler handler, String rtmpUrl) {
        mFlvMuxer = new HwFlvMuxer(rtmpUrl, handler);
        if (null != mEncoder) {
            mEncoder.setFlvMuxer(mFlvMuxer);
        }
    }

    /**
     * 设置屏幕方向，外部采集时无效
     *
     * @param mode 屏幕方向
     */
    public void setScreenOrientation(int mode) {
        // With internal capture this also updates the encoder's orientation, so an encoder must
        // exist; external capture leaves both untouched.
        if(!mIsExternCapture){
            if(mCameraView!=null){
                mCameraView.setPreviewOrientation(mode);
            }else if(mCameraSurfaceView!=null){
                mCameraSurfaceView.setPreviewOrientation(mode);
            }
            mEncoder.setScreenOrientation(mode);
        }
    }

    /**
     * 设置推流类型
     *
     * @param type 0x01 indicate audio only, 0x02 indicate video only, 0x03 indicate both
     */
    public void setSendType(int type) {
        // Stored without validation; the workers interpret it as described at the send-type
        // constants.
        mSendType = type;
    }

    /**
     * 设置是否启用统计
     *
     * @param enable false时startPublish不启动统计定时任务
     */
    public void setStatisticEnable(boolean enable) {
        mIsStatisticEnable = enable;
    }

    /**
     * 设置视频编码码率
     *
     * @param bitrate 码率
     */
    public void setVBitrate(int bitrate) {
        if (null != mEncoder) {
            mEncoder.setVBitrate(bitrate);
        }
    }

    /**
     * 软编编码预置
     *
     * @param preset 编码速度预设值
     */
    public void setVCodecPreset(String preset) {
        if (null != mEncoder) {
            mEncoder.setVCodecPreset(preset);
        }
    }

    /**
     * 设置sdk输出帧率（软硬编相同）
     * @param fps  帧率
     */
    public void setVfps(int fps) {
        // Resetting the counter restarts fps sampling. The camera preview rate and the encoder
        // rate are then both set to the same value.
        videoFrameCount = 0;
        if(mCameraView!=null){
            mCameraView.setPreviewFps(fps);
        }else if(mCameraSurfaceView!=null){
            mCameraSurfaceView.setPreviewFps(fps);
        }
        if (null != mEncoder) {
            mEncoder.setVfps(fps);
        }

    }

    /**
     * 设置GOP值
     *
     * @param gop GOP值
     */
    public void setVgop(int gop) {
        if (null != mEncoder) {
            mEncoder.setVgop(gop);
        }
    }

    /**
     * 设置视频高清模式
     */
    public void setVideoHDMode() {
        // Dereferences the encoder without a check, so setEncodeHandler must have run; the mode
        // itself is chosen inside HwEncoder.
        mEncoder.setVideoHDMode();
    }
    /**
     * 设置视频流畅模式
     */
    public void setVideoSmoothMode() {
        mEncoder.setVideoSmoothMode();
    }

    /**
     * 设置焦距，当相机支持变焦时，调用该函数
     *
     * @param zoom 焦距值
     */
    public void setZoom(int zoom) {
        if(mCameraView!=null){
            mCameraView.setZoom(zoom);
        }else if(mCameraSurfaceView!=null){
            mCameraSurfaceView.setZoom(zoom);
        }
        return;
    }

    /**
     * 音频录制
     */
    public void startAudioRecord() {
        // Each call creates a new recorder. Audio is queued whether or not publishing is active,
        // up to 50 buffers with the oldest dropped, and the notify wakes the audio worker
        // immediately.
        mAudioRecord = new HwAudioRecorder();
        audioBuff = null;
        mAudioRecord.setAudioBufferCallback(new HwAudioRecorder.AudioBufferCallback() {
            @Override
            public void onGetAudioBuffer(byte[] buffer, int level) {
                if (mAudioCallback != null) {
                    mAudioCallback.onGetAudioBuff(buffer, level);
                }
                mAudioByteCache.add(buffer);
                if(mAudioByteCache.size()>50){
                    mAudioByteCache.poll();
                }
                synchronized (writeAudioLock) {
                    writeAudioLock.notifyAll();
                }
            }
        });
        mAudioRecord.start();
    }

    /**
     * 设置自动聚焦
     */
    public void startAutoFocus() {
        if(mCameraView!=null){
            mCameraView.startAutoFocus();
        }else if(mCameraSurfaceView!=null){
            mCameraSurfaceView.startAutoFocus();
        }
    }

    /**
     * 启动摄像头采集视频
     */
    public void startCamera() {
        // Clears the frame objects of the last camera session.
        videoframeOut = null;
        // Only mCameraView gets a callback here. Surface-view and Camera2 callbacks are installed
        // by their constructors, and this method does not start their cameras.
        videoframeIn = null;
        if (mCameraView != null) {
            mCameraView.setPreviewCallback(new HwCameraView.CameraViewPreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, int width, int height) {
                    // Frames are tagged ARGB with rotation 0, so they must hold width*height*4
                    // bytes, e.g. 1228800 at 640x480.
                    if (data.length >= width * height * 4) {
                        calcSamplingFps();
                        videoframeIn = new HWVideoFrame();
                        videoframeIn.data = data;
                        videoframeIn.width = width;
                        videoframeIn.height = height;
                        videoframeIn.rotation = 0;
                        videoframeIn.type=ARGB;
                        if (mPrevCb != null) {
                            mPrevCb.onGetHwVideoFrame(videoframeIn);
                        }
                        // Unlike the NV21 capture paths, this one notifies the video worker right
                        // after queuing.
                        if (!mIsExternCapture && mIsPublishing) {
                            mVideoByteCache.add(videoframeIn);
                            if (mVideoByteCache.size() > 15) {
                                mVideoByteCache.poll();
                            }
                            synchronized (writeVideoLock) {
                                writeVideoLock.notifyAll();
                            }
                        }
                    }
                }
            });
            // With external capture the callback is still installed, but the camera is not
            // started.
            if (!mIsExternCapture) {
                mCameraView.startCamera();
            }
        }
    }

    /**
     * 开始推流
     *
     * @param rtmpUrl 不能为空
     */
    public synchronized void startPublish(String rtmpUrl) {
        // Set before the guards below, so it is true even when one of them returns early.
        mIsPublishing=true;
        if (null == mFlvMuxer) {
            return;
        }
        if (null == rtmpUrl) {
            return;
        }
        mRtmpUrl=rtmpUrl;
        mFlvMuxer.start(rtmpUrl);
        // Statistics use the shared HwSendDataTimer instance, started with the Context and 60 *
        // 1000, and only when statistics are enabled.
        if (mContext != null && mIsStatisticEnable) {
            sendDataTimely = HwSendDataTimer.getInstance();
            sendDataTimely.start(mContext, 60 * 1000);
            sendDataTimely.begin();
        }
        if(mEncoder==null){
            return;
        }
        // The FLV muxer takes its video size from the encoder's current output size just before
        // the encoder starts.
        mFlvMuxer.setVideoResolution(mEncoder.getOutputWidth(),mEncoder.getOutputHeight());
        mEncoder.start();

        // Queues are emptied so frames gathered before this publish are not encoded. Workers from
        // an earlier publish are interrupted, without joining, before new ones replace them.
        if(mAudioByteCache==null){
            return;
        }
        mAudioByteCache.clear();
        if(mVideoByteCache==null){
            return;
        }
        mVideoByteCache.clear();
        if (null != vEncoderWorker) {
            vEncoderWorker.interrupt();
        }
        if (null != aEncoderWorker) {
            aEncoderWorker.interrupt();
        }
        vEncoderWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The outer loop runs until interrupted. The inner loop drains the queue while
                // video is in the send type and the encoder is enabled; then the thread waits on
                // writeVideoLock for up to 100 ms or until a producer notifies.
                while (!Thread.interrupted()) {
                    while (!mVideoByteCache.isEmpty()&&(mSendType&sendVideoOnly)!=0&&mEncoder!=null&&mEncoder.isEnabled()) {
                        // An extra frame is dropped whenever the backlog exceeds the configured
                        // fps; at 10 fps with 15 queued, one is discarded before the next is
                        // taken.
                        if(mVideoByteCache.size()>mEncoder.getVfps()){
                            mVideoByteCache.poll();
                        }
                        videoframeOut=mVideoByteCache.poll();
                        // A frame is encoded only when its buffer length matches its tag exactly:
                        // 4 bytes per pixel for ARGB or RGBA, width*height*3/2 for NV21. Any other
                        // frame is skipped without notice, including a larger camera buffer that
                        // passed the >= capture check.
                        if(videoframeOut!=null&&(videoframeOut.type==ARGB||videoframeOut.type==RGBA)&&videoframeOut.data.length==videoframeOut.width*videoframeOut.height*4){
                            mEncoder.onGetRgbaFrame(videoframeOut.data, videoframeOut.width, videoframeOut.height, videoframeOut.type,videoframeOut.rotation);
                        }else if(videoframeOut!=null&&videoframeOut.type==NV21&&videoframeOut.data.length==videoframeOut.width*videoframeOut.height*3/2){
                            mEncoder.onGetNV21Frame(videoframeOut.data, videoframeOut.width, videoframeOut.height, videoframeOut.rotation);
                        }
                    }
                    synchronized (writeVideoLock) {
                        try {
                            writeVideoLock.wait(100);
                        } catch (InterruptedException ex) {
                            // Restoring the interrupt flag lets the outer Thread.interrupted()
                            // test see it and end the loop.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
        vEncoderWorker.start();
        aEncoderWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.interrupted()) {
                    // Same drain-then-wait pattern as the video worker, but not gated on the send
                    // type, so audio is consumed in every mode.
                    while (!mAudioByteCache.isEmpty()&&mEncoder!=null&&mEncoder.isEnabled()) {
                        if(mAudioByteCache.size()>50){
                            mAudioByteCache.poll();
                        }
                        audioBuff=mAudioByteCache.poll();
                        // The zeroed buffer has the captured length, so each silent frame holds as
                        // many bytes as the capture it replaces.
                        if (mSendType == HwPublisher.sendVideoOnly && audioBuff != null) {
                            //只发视频时需要进行空数据的输入,空数据是编码一帧音频
                            byte[] emptyAudioData=new byte[audioBuff.length];
                            mEncoder.onGetPcmFrame(emptyAudioData, emptyAudioData.length);
                        } else {
                            if(audioBuff!=null){
                                mEncoder.onGetPcmFrame(audioBuff, audioBuff.length);
                            }
                        }
                    }
                    synchronized (writeAudioLock) {
                        try {
                            writeAudioLock.wait(100);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
        aEncoderWorker.start();
    }

    /**
     * 开始录制
     *
     * @param filePath 录制文件路径
     * @return true为成功，反之失败
     */
    public synchronized boolean startRecord(String filePath) {
        // Returns false without a camera view or a record muxer; otherwise returns the result of
        // HwMp4Muxer.start on the file.
        if(mCameraView==null&&mCameraSurfaceView==null){
            return false;
        }
        if (null == mMp4Muxer) {
            return false;
        }
        return mMp4Muxer.start(new File(filePath));
    }

    /**
     * 停止采集音频
     */
    public void stopAudioRecord() {
        // The recorder object is kept, but startAudioRecord creates a fresh one anyway.
        audioBuff=null;
        if (mAudioRecord != null) {
            mAudioRecord.stop();
        }
        if(mAudioByteCache!=null){
            mAudioByteCache.clear();
        }
    }
    /**
     * 停止摄像头
     */
    public void stopCamera() {
        // The camera is stopped only for internal capture, but frame references and queued video
        // are cleared in every case.
        if (!mIsExternCapture) {
            if(mCameraView!=null){
                mCameraView.stopCamera();
            }else if(mCameraSurfaceView!=null){
                mCameraSurfaceView.stopCamera();
            }
        }
        videoframeOut=null;
        videoframeIn=null;
        if(mVideoByteCache!=null){
            mVideoByteCache.clear();
        }
    }

    /**
     * 停止推流
     */
    public synchronized void stopPublish() {
        // Clearing the flag first stops camera callbacks from queuing. Workers are then
        // interrupted and joined, so neither is still calling the encoder when the FLV muxer and
        // encoder stop. An interrupt during a join re-interrupts that worker and moves on without
        // waiting.
        mIsPublishing=false;
        if (null != sendDataTimely) {
            sendDataTimely.stop();
        }
        if (null != aEncoderWorker) {
            aEncoderWorker.interrupt();
            try {
                aEncoderWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                aEncoderWorker.interrupt();
            }
            aEncoderWorker = null;
        }
        if (null != vEncoderWorker) {
            vEncoderWorker.interrupt();
            try {
                vEncoderWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                vEncoderWorker.interrupt();
            }
            vEncoderWorker = null;
        }
        if (null != mFlvMuxer) {
            mFlvMuxer.stop();
        }
        if (null != mEncoder) {
            mEncoder.stop();
        }
    }

    public synchronized void stopRecord() {
        if(mCameraView==null&&mCameraSurfaceView==null){
            return;
        }
        if (null == mMp4Muxer) {
            return;
        }
        mMp4Muxer.stop();
    }

    /**
     * 如果存在多个摄像头，切换摄像头
     *
     * @param cameraID 摄像头ID
     */
    public void switchCameraFace(int cameraID) {
        // HwCameraView is stopped and restarted around the id change, while HwCameraSurfaceView
        // handles the switch itself. External capture and HwCamera2View ignore the request.
        if(!mIsExternCapture){
            if(mCameraView!=null){
                mCameraView.stopCamera();
                mCameraView.setCameraId(cameraID);
                mCameraView.startCamera();
            }else if(mCameraSurfaceView!=null){
                mCameraSurfaceView.switchCamera(cameraID);
            }
        }
    }

    /**
     * 切换到硬编编码
     */
    public void switchToHardEncoder() {
        // Encoder switches do nothing until setEncodeHandler has run.
        if (null != mEncoder) {
            mEncoder.switchToHardEncoder();
        }
    }

    /**
     * 切换到软编编码
     */
    public void switchToSoftEncoder() {
        if (null != mEncoder) {
            mEncoder.switchToSoftEncoder();
        }
    }

    /**
     * 麦克风录制数据回调接口
     */
    public interface HwAudioCallback {
        /**
         * 音频源数据回调接口
         */
        void onGetAudioBuff(byte[] buffer, int level);
    }
    /**
     * Receives every size-accepted camera frame synchronously on the capture callback, before the
     * publish check. Frames pushed through pushExternVideoFrame are not passed to it.
     */
    public interface HwPreviewCallback {
        /**
         * 摄像头数据回调接口
         */
        void onGetHwVideoFrame(HWVideoFrame hwVideoFrame);
    }
}
