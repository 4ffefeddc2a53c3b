/*
 * Wraps a WebRTC camera capturer. openCamera picks a device from a Camera1Enumerator according to
 * the configured facing, then registers this object as the capturer's listener, so every captured
 * frame passes through onFrameCaptured. There each frame goes to the optional VideoRenderer, and
 * frames not marked for callback are passed on to the capturer's own observer. The flash, focus,
 * exposure, zoom, mirror and switch calls all delegate to that same capturer, and each one only
 * logs or returns a neutral value when it is null. getZooms must run before setZoom because it
 * fills the ratio list that setZoom searches, and openCamera must run before switchCamera because
 * it sets the camera count.
 */
package com.qiniu.droid.rtc.media.camera;

import android.content.Context;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.Logging;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * @hidden
 */
public class CameraManager2 implements CapturerObserver
{
    private QNRTCSetting mSetting;
    private Context mContext;
    private CameraVideoCapturer mCameraVideoCapturer;
    private CameraStateListener mCameraStateListener;
    private VideoRenderer mFrameListener;
    private CapturerObserver mCapturerObserver;

    /**
     * Number of devices the enumerator reported, set in createCapturer; shouldUseCamera and
     * doSwitchCamera read it, so it stays 0 until openCamera runs.
     */
    private int mCameraCount;
    /**
     * Last requested mirror state, kept so it can be applied again when the capturer starts.
     */
    private boolean mIsMirror = false;
    /**
     * Ratios built by getZooms; their positions match the indices that the capturer's setZoom
     * expects.
     */
    private List<Float> mZooms;

    /**
     * The given capturer is cast to CameraVideoCapturer and used until openCamera replaces it with
     * the one it creates.
     */
    public CameraManager2(Context context, VideoCapturer videoCapturer, QNRTCSetting setting)
    {
        mContext = context;
        mCameraVideoCapturer = (CameraVideoCapturer) videoCapturer;
        mSetting = setting;
    }

    public void setFrameListener(VideoRenderer frameListener)
    {
        mFrameListener = frameListener;
    }

    public void setStateListener(CameraStateListener stateListener)
    {
        mCameraStateListener = stateListener;
    }

    public CameraVideoCapturer openCamera()
    {
        // Camera2 support is only logged; the capturer below always comes from a Camera1Enumerator
        // with preview callbacks turned on.
        Logging.i("CameraManager", "Creating capture using camera2: " + isCamera2Supported());

        Camera1Enumerator enumerator = new Camera1Enumerator(true);
        enumerator.setNeedPreviewCallback(true);
        mCameraVideoCapturer = createCapturer(enumerator);

        // Null means no device matched the facing rule or every matching creation failed.
        if (mCameraVideoCapturer == null)
        {
            Logging.e("CameraManager", "Failed to open camera");
            return null;
        }

        // Installing this object as capture listener routes frames and start and stop events
        // through the CapturerObserver methods below.
        mCameraVideoCapturer.setCaptureListener(this);
        // The capturer's own observer is kept so onFrameCaptured can hand frames on to it.
        mCapturerObserver = mCameraVideoCapturer.getCapturerObserver();

        return mCameraVideoCapturer;
    }

    public void switchCamera(QNCameraSwitchResultCallback callback)
    {
        doSwitchCamera(callback);
    }

    /**
     * Turn on/off flashlight if camera supports it.
     *
     * @return whether operation succeeded.
     */
    public boolean turnLightOn()
    {
        // False when no capturer exists; otherwise the result that turnLight reports.
        boolean ret = false;
        if (mCameraVideoCapturer == null)
        {
            Logging.e("CameraManager", "turnLightOn Error: video capture is null");
        }
        else
        {
            ret = mCameraVideoCapturer.turnLight(true) ? true : false;
        }
        return ret;
    }

    /**
     * Turn on/off flashlight if camera supports it.
     *
     * @return whether operation succeeded.
     */
    public boolean turnLightOff()
    {
        boolean ret = false;
        if (mCameraVideoCapturer == null)
        {
            Logging.e("CameraManager", "turnLightOff Error: video capture is null");
        }
        else
        {
            ret = mCameraVideoCapturer.turnLight(false) ? true : false;
        }
        return ret;
    }

    /**
     * Manual focus if camera supports it.
     */
    public void manualFocus(float pointX, float pointY, int width, int height)
    {
        if (mCameraVideoCapturer == null)
        {
            Logging.e("CameraManager", "manualFocus Error: video capture is null");
        }
        else
        {
            mCameraVideoCapturer.manualFocus(pointX, pointY, width, height);
        }
    }

    /**
     * Set exposure compensation if camera supports it.
     */
    public void setExposureCompensation(int offset)
    {
        if (mCameraVideoCapturer == null)
        {
            Logging.w("CameraManager", "setExposureCompensation error: video capture is null");
        }
        else
        {
            mCameraVideoCapturer.setExposureCompensation(offset);
        }
    }

    /**
     * Get the maximum exposure compensation if camera supports it.
     */
    public int getMaxExposureCompensation()
    {
        // Returns 0 when no capturer exists, so callers then see both minimum and maximum as 0.
        if (mCameraVideoCapturer == null)
        {
            Logging.w("CameraManager", "getMaxExposureCompensation error: video capture is null");
            return 0;
        }
        return mCameraVideoCapturer.getMaxExposureCompensation();
    }

    /**
     * Get the minimum exposure compensation if camera supports it.
     */
    public int getMinExposureCompensation()
    {
        if (mCameraVideoCapturer == null)
        {
            Logging.w("CameraManager", "getMinExposureCompensation error: video capture is null");
            return 0;
        }
        return mCameraVideoCapturer.getMinExposureCompensation();
    }

    /**
     * Set zoom value if camera supports it.
     *
     * @param zoomRatio, the zoom value, call getZooms() and get the supported zoom values first.
     */
    public void setZoom(float zoomRatio)
    {
        if (mCameraVideoCapturer == null)
        {
            Logging.w("CameraManager", "setZoom error: video capture is null");
        }
        else
        {
            // The ratio is matched by Float equality against the cached list, so it must be one of
            // the exact values getZooms returned; for example ratios 1.0, 1.5 and 2.0 with
            // setZoom(1.5f) find index 1 and call the capturer's setZoom(1).
            if (mZooms != null)
            {
                int index = mZooms.indexOf(zoomRatio);
                if (index >= 0)
                {
                    mCameraVideoCapturer.setZoom(index);
                }
                else
                {
                    Logging.w("CameraManager", "setZoom failed, invalid value.");
                }
            }
            else
            {
                Logging.w("CameraManager", "setZoom failed, must call getZooms first.");
            }
        }
    }

    /**
     * Get the supported zoom values if camera supports it.
     *
     * @return the supported zoom values.
     */
    public List<Float> getZooms()
    {
        if (mCameraVideoCapturer == null)
        {
            Logging.w("CameraManager", "getZooms error: video capture is null");
            return null;
        }
        else
        {
            // Each integer ratio is divided by 100, so 100, 150 and 250 become 1.0, 1.5 and 2.5; a
            // null list clears the cache, after which setZoom refuses every value.
            List<Integer> zoomIntegers = mCameraVideoCapturer.getZoomRatios();
            if (zoomIntegers != null)
            {
                mZooms = new ArrayList<>(zoomIntegers.size());
                for (Integer integer : zoomIntegers)
                {
                    mZooms.add((float) integer / (float) 100);
                }
            }
            else
            {
                mZooms = null;
            }

            Logging.i("CameraManager", "get zoom values: " + mZooms);
            return mZooms;
        }
    }

    public void setMirror(boolean mirror)
    {
        // Ensure setMirror function can be called at any time.
        mIsMirror = mirror;
        // The value is stored even without a capturer, and onCapturerStarted applies it later.
        if (mCameraVideoCapturer != null)
        {
            mCameraVideoCapturer.setMirror(mirror);
        }
    }

    private boolean isCamera2Supported()
    {
        return Camera2Enumerator.isSupported(mContext);
    }

    private void doSwitchCamera(final QNCameraSwitchResultCallback callback)
    {
        if (mCameraVideoCapturer == null)
        {
            Logging.e("CameraManager", "Failed to switch camera. video capture is null");
            return;
        }
        // Switching needs at least two devices from the last enumeration; on this and the null
        // case the method returns without calling the callback.
        if (mCameraCount < 2)
        {
            Logging.e("CameraManager", "Failed to switch camera. The number of camera is less than 2");
            return;
        }

        Logging.i("CameraManager", "Switch camera");

        // The handler only relays both outcomes to the caller's callback, when one was given.
        mCameraVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler()
        {
            @Override
            public void onCameraSwitchDone(boolean b)
            {
                if (callback != null)
                {
                    callback.onCameraSwitchDone(b);
                }
            }

            @Override
            public void onCameraSwitchError(String s)
            {
                if (callback != null)
                {
                    callback.onCameraSwitchError(s);
                }
            }
        });
    }

    private boolean shouldUseCamera(CameraEnumerator enumerator, String deviceName)
    {
        // With exactly one device that device is picked whatever its facing.
        if (mCameraCount == 1)
        {
            // Only one camera enabled, always use it.
            return true;
        }

        // Otherwise a front-facing device matches when the setting asks for FRONT, and any device
        // that is not front-facing matches for every other setting.
        if (mSetting.getCameraID() == QNRTCSetting.CAMERA_FACING_ID.FRONT)
        {
            // Use the front camera.
            return enumerator.isFrontFacing(deviceName) ? true : false;
        }
        else
        {
            // Use the back camera.
            return enumerator.isFrontFacing(deviceName) ? false : true;
        }
    }

    private CameraVideoCapturer createCapturer(CameraEnumerator enumerator)
    {
        String[] deviceNames = enumerator.getDeviceNames();

        mCameraCount = deviceNames.length;

        if (mCameraCount == 0)
        {
            Logging.e("CameraManager", "Error: no camera!");
            return null;
        }

        Logging.d("CameraManager", "Looking for cameras.");
        // Devices are tried in enumeration order and the first matching device whose capturer is
        // created wins; a match whose creation returns null is skipped.
        for (String deviceName : deviceNames)
        {
            if (shouldUseCamera(enumerator, deviceName))
            {
                Logging.i("CameraManager", "Creating camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null)
                {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    @Override
    public void onCapturerStarted(boolean success)
    {
        // The stored mirror state is applied on every start, whatever the success flag, so a
        // setMirror call made before the camera opened takes effect.
        setMirror(mIsMirror);
        if (mCameraStateListener != null)
        {
            mCameraStateListener.onCapturerStarted();
        }
    }

    @Override
    public void onCapturerStoppedInCapturerThread()
    {

    }

    @Override
    public void onCapturerStopped()
    {
        if (mCameraStateListener != null)
        {
            mCameraStateListener.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame)
    {
        // Every frame reaches the frame listener first.
        if (mFrameListener != null)
        {
            mFrameListener.onFrame(videoFrame);
        }
        // Only frames not flagged for callback continue to the capturer's observer, so
        // callback-only frames stop here.
        if (!videoFrame.isForCallback())
        {
            if (mCapturerObserver == null)
            {
                // If mCapturerObserver is null, get the observer's instance in real time.
                mCapturerObserver = mCameraVideoCapturer.getCapturerObserver();
            }

            mCapturerObserver.onFrameCaptured(videoFrame);
        }
    }
}
