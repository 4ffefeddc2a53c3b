// Stand-in for PLDroidMediaStreaming's CameraStreamingSetting (com.qiniu.pili.droid.streaming): the
// camera the manager switches (the other settings are not used here).
package com.qiniu.pili.droid.streaming;

/**
 * Only the camera id is kept; every other setter ignores its argument, whereas the SDK applies
 * focus, preview size and beauty to the camera.
 */
public class CameraStreamingSetting {
    public enum PREVIEW_SIZE_LEVEL {MEDIUM}

    public enum PREVIEW_SIZE_RATIO {RATIO_16_9}

    public enum VIDEO_FILTER_TYPE {VIDEO_FILTER_BEAUTY}

    public static class FaceBeautySetting {
        public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
        }
    }

    private int mCameraId;

    public CameraStreamingSetting setCameraId(int id) {
        mCameraId = id;
        return this;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        return this;
    }

    public CameraStreamingSetting setFocusMode(String mode) {
        return this;
    }

    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) {
        return this;
    }

    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE filter) {
        return this;
    }
}
