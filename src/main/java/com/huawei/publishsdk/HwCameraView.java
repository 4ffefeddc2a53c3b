package com.huawei.publishsdk;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview that HwPublisher captures from. The camera is a device that is not there: no
 * camera opens, no frames come, the preview resolution is {0, 0}, zoom is not supported, and a focus
 * request is answered as failed through the auto-focus callback.
 */
public class HwCameraView extends SurfaceView {
    private int mCameraId;
    private int mZoom;
    private int mPreviewFps;
    private int mOrientation;
    private Camera.AutoFocusCallback mAutoFocusCallback;
    private CameraViewPreviewCallback mPreviewCallback;

    public HwCameraView(Context context) {
        super(context);
    }

    public HwCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewCallback(CameraViewPreviewCallback callback) {
        mPreviewCallback = callback;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public int getCameraId() {
        return mCameraId;
    }

    public void setCameraId(int id) {
        mCameraId = id;
    }

    public int[] setPreviewResolution(int width, int height) {
        return new int[]{0, 0};
    }

    public void setPreviewFps(int fps) {
        mPreviewFps = fps;
    }

    public void setPreviewOrientation(int orientation) {
        mOrientation = orientation;
    }

    public boolean isSupportZoom() {
        return false;
    }

    public int getMaxZoom() {
        return 0;
    }

    public int getZoom() {
        return mZoom;
    }

    public void setZoom(int zoom) {
        mZoom = Math.max(0, Math.min(zoom, getMaxZoom()));
    }

    public void setAutoFocusCallback(Camera.AutoFocusCallback callback) {
        mAutoFocusCallback = callback;
    }

    public void startAutoFocus() {
        focusFailed();
    }

    public void setFocus(Point point) {
        focusFailed();
    }

    private void focusFailed() {
        if (mAutoFocusCallback != null) {
            mAutoFocusCallback.onAutoFocus(false, null);
        }
    }

    public interface CameraViewPreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }
}
