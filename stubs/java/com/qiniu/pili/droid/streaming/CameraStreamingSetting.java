// Stand-in for PLDroidMediaStreaming's CameraStreamingSetting (com.qiniu.pili.droid.streaming): the
// camera and beauty settings kept for the manager.
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {
    public enum PREVIEW_SIZE_LEVEL {MEDIUM}

    public enum PREVIEW_SIZE_RATIO {RATIO_16_9}

    public enum VIDEO_FILTER_TYPE {VIDEO_FILTER_BEAUTY}

    public static class FaceBeautySetting {
        public float beautyLevel;
        public float whiten;
        public float redden;

        public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
            this.beautyLevel = beautyLevel;
            this.whiten = whiten;
            this.redden = redden;
        }
    }

    private int mCameraId;
    private boolean mContinuousFocus;
    private PREVIEW_SIZE_LEVEL mSizeLevel;
    private PREVIEW_SIZE_RATIO mSizeRatio;
    private String mFocusMode;
    private boolean mBuiltInBeauty;
    private FaceBeautySetting mBeauty;
    private VIDEO_FILTER_TYPE mFilter;

    public CameraStreamingSetting setCameraId(int id) {
        mCameraId = id;
        return this;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        mContinuousFocus = enabled;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        mSizeLevel = level;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        mSizeRatio = ratio;
        return this;
    }

    public CameraStreamingSetting setFocusMode(String mode) {
        mFocusMode = mode;
        return this;
    }

    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) {
        mBuiltInBeauty = enabled;
        return this;
    }

    public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) {
        mBeauty = setting;
        return this;
    }

    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE filter) {
        mFilter = filter;
        return this;
    }
}
