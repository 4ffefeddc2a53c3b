package com.huawei.publishsdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The plain surface camera preview, which hands NV21 frames with their rotation. Like HwCameraView it
 * has no camera behind it.
 */
public class HwCameraSurfaceView extends HwCameraView {
    private CameraSurfaceViewPreviewCallback mSurfacePreviewCallback;

    public HwCameraSurfaceView(Context context) {
        super(context);
    }

    public HwCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewCallback(CameraSurfaceViewPreviewCallback callback) {
        mSurfacePreviewCallback = callback;
    }

    public void switchCamera(int cameraId) {
        stopCamera();
        setCameraId(cameraId);
        startCamera();
    }

    public interface CameraSurfaceViewPreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height, int rotation);
    }
}
