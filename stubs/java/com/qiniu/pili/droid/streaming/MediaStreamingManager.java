// Stand-in for PLDroidMediaStreaming's MediaStreamingManager (com.qiniu.pili.droid.streaming). There is
// no camera capture and no RTMP push here: resume() reports OPEN_CAMERA_FAIL when the device names no
// camera and READY otherwise (the preview stays empty); startStreaming() reports CONNECTING and then
// IOERROR, as the SDK does when it can't reach the publish url.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class MediaStreamingManager {
    private CameraStreamingSetting mSetting;
    private StreamingProfile mProfile;
    private StreamingStateChangedListener mStateListener;
    private ViewGroup mFocusLayout;
    private View mFocusIndicator;
    private boolean mReady;
    private boolean mStreaming;

    public MediaStreamingManager(Context context, SurfaceView preview, AVCodecType codecType) {
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        mSetting = setting;
        mProfile = profile;
        notifyState(StreamingState.PREPARING, null);
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        mStateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamingProfile(StreamingProfile profile) {
        mProfile = profile;
    }

    /**
     * The encoder follows the profile's orientation; with no encoder here there is nothing to turn.
     */
    public void notifyActivityOrientationChanged() {
    }

    public boolean resume() {
        mReady = Camera.getNumberOfCameras() > 0;
        notifyState(mReady ? StreamingState.READY : StreamingState.OPEN_CAMERA_FAIL, null);
        return mReady;
    }

    public void pause() {
        mReady = false;
        mStreaming = false;
    }

    public void destroy() {
        mReady = false;
        mStreaming = false;
        mStateListener = null;
    }

    public boolean startStreaming() {
        if (!mReady || mProfile == null || mProfile.getPublishUrl() == null) {
            return false;
        }
        notifyState(StreamingState.CONNECTING, null);
        mStreaming = false;
        notifyState(StreamingState.IOERROR, null);
        return false;
    }

    public boolean stopStreaming() {
        boolean was = mStreaming;
        mStreaming = false;
        return was;
    }

    public boolean switchCamera() {
        if (Camera.getNumberOfCameras() < 2 || mSetting == null) {
            return false;
        }
        mSetting.setCameraId(mSetting.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        return true;
    }

    public boolean isZoomSupported() {
        return false;
    }

    public int getMaxZoom() {
        return 0;
    }

    public void setZoomValue(int zoom) {
    }

    public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
    }

    public void setFocusAreaIndicator(ViewGroup layout, View indicator) {
        mFocusLayout = layout;
        mFocusIndicator = indicator;
    }

    /**
     * Moves the focus indicator to the tap; with no camera to focus it goes away after a second.
     */
    public void doSingleTapUp(int x, int y) {
        if (mFocusLayout == null) {
            return;
        }
        mFocusLayout.setTranslationX(x - mFocusLayout.getWidth() / 2f);
        mFocusLayout.setTranslationY(y - mFocusLayout.getHeight() / 2f);
        mFocusLayout.setVisibility(View.VISIBLE);
        if (mFocusIndicator != null) {
            mFocusIndicator.setVisibility(View.VISIBLE);
        }
        mFocusLayout.postDelayed(() -> mFocusLayout.setVisibility(View.INVISIBLE), 1000);
    }

    private void notifyState(StreamingState state, Object extra) {
        if (mStateListener != null) {
            mStateListener.onStateChanged(state, extra);
        }
    }
}
