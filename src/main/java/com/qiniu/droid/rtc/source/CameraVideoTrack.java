/*
 * Wraps a WebRTC camera capturer so that it can serve as a capture source and forward camera
 * controls such as light, focus, exposure, zoom, mirroring and switching. The track passes itself
 * to the inner CameraCapturer as both the camera events handler and the frame listener. Each
 * captured frame comes back through onFrameCaptured, which hands it to the optional VideoProcessor
 * and then, unless the frame is marked for callback only, delivers it and forwards it to the
 * observer that the engine supplied in initialize. The inner camera is opened only on the first
 * startCapture, so control calls made before that return defaults or do nothing.
 */
package com.qiniu.droid.rtc.source;

import android.content.Context;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.core.RtcErrorListener;
import com.qiniu.droid.rtc.core.VideoProcessor;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * Camera errors and disconnects are reported to the error listener, and the other camera events
 * are ignored.
 */
public class CameraVideoTrack extends CaptureSource implements CameraVideoCapturer.CameraEventsHandler, CapturerObserver {
    private static final String LOG_TAG = "VideoTrackCamera";

    private QNRTCSetting.CAMERA_FACING_ID cameraFacing;
    private RtcErrorListener eventListener;
    /**
     * Created once by createCapturer and reused afterwards; release does not clear it, so later
     * calls still reach the same instance.
     */
    private CameraCapturer cameraCapturer;
    /**
     * Cached copy of the inner capturer's observer. It is cleared when capture stops so that the
     * next capture session fetches it again.
     */
    private CapturerObserver frameObserver;
    private VideoProcessor captureListener;
    /**
     * Remembered mirror setting, which is applied again each time capture starts.
     */
    private boolean mirror = false;
    /**
     * Zoom factors from the last getZooms call, in the same order as the camera's zoom indexes;
     * setZoom depends on this list.
     */
    private List<Float> zoomValues;

    public CameraVideoTrack(Context context, PeerConnectionFactory factory,
                            RtcErrorListener eventListener, EglBase.Context shareContext,
                            QNRTCSetting.CAMERA_FACING_ID cameraFacingId) {
        super(LOG_TAG, context, factory, shareContext);
        this.eventListener = eventListener;
        this.cameraFacing = cameraFacingId;
    }

    public void setCaptureListener(VideoProcessor captureListener) {
        this.captureListener = captureListener;
    }

    @Override
    public QNSourceType getSourceType() {
        return QNSourceType.VIDEO_CAMERA;
    }

    @Override
    VideoCapturer createCapturer() {
        // Returns the existing capturer if there is one, so repeated calls share a single camera
        // wrapper.
        return cameraCapturer != null ? cameraCapturer : (cameraCapturer = new CameraCapturer(context,
                cameraFacing, this, this));
    }

    @Override
    public void release(ReleaseReason reason) {
        //dispose from engine, other dispose will skip.
        if (reason == ReleaseReason.ENGINE) {
            // Only an ENGINE release tears down the base source and the camera. Releases for any
            // other reason are logged and the camera keeps running.
            super.release(reason);
            if (cameraCapturer != null) {
                cameraCapturer.dispose();
            }
        } else {
            Logging.d(LOG_TAG, "skip dispose from " + reason.name());
        }
    }

    public boolean turnLightOn() {
        if (cameraCapturer == null) {
            Logging.e(LOG_TAG, "turnLightOn Error: video capture is null");
            return false;
        }
        // Returns false when the capturer does not exist yet, and also when the inner camera has
        // not been opened, because turnLight checks that too.
        return cameraCapturer.turnLight(true);

    }

    public boolean turnLightOff() {
        if (cameraCapturer == null) {
            Logging.e(LOG_TAG, "turnLightOff Error: video capture is null");
            return false;
        }
        return cameraCapturer.turnLight(false);
    }

    public void manualFocus(float x, float y, int width, int height) {
        if (cameraCapturer == null) {
            Logging.e(LOG_TAG, "manualFocus Error: video capture is null");
            return;
        }
        cameraCapturer.manualFocus(x, y, width, height);
    }

    public void setExposureCompensation(int value) {
        if (cameraCapturer == null) {
            Logging.w(LOG_TAG, "setExposureCompensation error: video capture is null");
            return;
        }
        cameraCapturer.setExposureCompensation(value);
    }

    public int getMaxExposureCompensation() {
        if (cameraCapturer == null) {
            Logging.w(LOG_TAG, "getMaxExposureCompensation error: video capture is null");
            return 0;
        }
        // Returns 0 when there is no capturer or no opened camera, so a result of 0 cannot be told
        // apart from a real range of 0.
        return cameraCapturer.getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        if (cameraCapturer == null) {
            Logging.w(LOG_TAG, "getMinExposureCompensation error: video capture is null");
            return 0;
        }
        return cameraCapturer.getMinExposureCompensation();
    }

    public void setZoom(float value) {
        if (cameraCapturer == null) {
            Logging.w(LOG_TAG, "setZoom error: video capture is null");
            return;
        }
        // The float must exactly equal an entry from the getZooms list, because indexOf compares
        // with Float.equals. For example, with zooms [1.0, 1.5, 2.0], setZoom(1.5f) finds index 1
        // and passes 1 to the camera, while 1.4f is rejected.
        if (zoomValues != null) {
            int index;
            if ((index = zoomValues.indexOf(value)) >= 0) {
                cameraCapturer.setZoom(index);
            } else {
                Logging.w(LOG_TAG, "setZoom failed, invalid value.");
            }
        } else {
            Logging.w(LOG_TAG, "setZoom failed, must call getZooms first.");
        }
    }

    public List<Float> getZooms() {
        if (cameraCapturer == null) {
            Logging.w(LOG_TAG, "getZooms error: video capture is null");
            return null;
        }
        // Each call rebuilds zoomValues. A null list of ratios leaves it null, so setZoom then
        // refuses every value.
        List<Integer> ratios = cameraCapturer.getZoomRatios();
        if (ratios != null) {
            zoomValues = new ArrayList<Float>(ratios.size());
            for (Integer v : ratios) {
                // Camera ratios are percentages, and the value is turned into a float before
                // dividing, so 150 becomes 1.5 rather than 1.
                zoomValues.add((float) v / 100);
            }
        } else {
            zoomValues = null;
        }
        Logging.i(LOG_TAG, "get zoom values: " + zoomValues);
        return zoomValues;
    }

    public void setMirror2(boolean mirror) {
        // The flag is stored even when the camera is not open yet, so that onCapturerStarted can
        // apply it later.
        this.mirror = mirror;
        if (cameraCapturer != null) {
            cameraCapturer.setMirror(mirror);
        }
    }

    public void switchCamera(QNCameraSwitchResultCallback callback) {
        if (cameraCapturer == null) {
            Logging.e(LOG_TAG, "Failed to switch camera. video capture is null");
        } else {
            Logging.i(LOG_TAG, "Switch camera");
            // The callback is optional. If the device has fewer than two cameras, the inner
            // capturer returns without calling the handler, so the callback is never invoked.
            cameraCapturer.switchCamera(
                    new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean isFrontCamera) {
                            if (callback != null) {
                                callback.onCameraSwitchDone(isFrontCamera);
                            }
                        }

                        @Override
                        public void onCameraSwitchError(String errorMessage) {
                            if (callback != null) {
                                callback.onCameraSwitchError(errorMessage);
                            }
                        }
                    });
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
        Logging.d(LOG_TAG, "onCapturerStarted()");
        if (success && captureListener != null) {
            captureListener.startProcessing();
        }
        // The inner camera is created in startCapture, so a mirror setting made before then only
        // reached the flag; applying it here puts it on the real camera.
        setMirror2(mirror);
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {
        Logging.d(LOG_TAG, "onCapturerStoppedInCapturerThread()");
        if (captureListener != null) {
            captureListener.stopProcessing();
        }
        // The observer is dropped so that frames of a later session use the observer handed in by
        // the next initialize.
        frameObserver = null;
    }

    @Override
    public void onCapturerStopped() {
        Logging.d(LOG_TAG, "onCapturerStopped()");
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame) {
        if (captureListener != null) {
            captureListener.onFrame(videoFrame);
        }
        // Frames marked for callback go only to the processor. Other frames are both delivered
        // through the base source and forwarded to the engine's observer.
        if (!videoFrame.isForCallback()) {
            super.deliverFrame(videoFrame);
            //cache observer
            if (frameObserver == null) {
                // The observer is fetched lazily because it is set by initialize, which happens
                // after this track is constructed.
                frameObserver = cameraCapturer.getFrameObserver();
            }
            if (frameObserver != null) {
                frameObserver.onFrameCaptured(videoFrame);
            }
        }
    }


    @Override
    public void onCameraError(String errorDescription) {
        if (eventListener != null) {
            // Camera errors are wrapped in an RTCError with a fixed code and the camera's own
            // description.
            eventListener.onError(new RTCError(
                    20503,
                    errorDescription));
        }
    }

    @Override
    public void onCameraDisconnected() {
        if (eventListener != null) {
            eventListener.onError(new RTCError(
                    20504, "camera error evicted"));
        }
    }

    @Override
    public void onCameraFreezed(String s) {
        //ignore
    }

    @Override
    public void onCameraOpening(String s) {
        //ignore
    }

    @Override
    public void onFirstFrameAvailable() {
        //ignore
    }

    @Override
    public void onCameraClosed() {
        //ignore
    }

    /**
     * Lazily created camera capturer that forwards camera controls to the underlying capturer.
     */
    private static class CameraCapturer implements VideoCapturer {
        /**
         * Stays null until startCapture calls createCamera, and stays null if no matching device
         * is found.
         */
        private CameraVideoCapturer camera;
        private Context context;
        private CameraVideoCapturer.CameraEventsHandler eventsHandler;
        private CapturerObserver captureListener;
        /**
         * Set while the device list is being enumerated, and later used by isPreferredCamera and
         * switchCamera.
         */
        private int cameraCount;
        private QNRTCSetting.CAMERA_FACING_ID facing;
        private SurfaceTextureHelper surfaceHelper;
        /**
         * Observer received in initialize. It is passed on to the camera in startCapture and read
         * back by the outer track.
         */
        private CapturerObserver observer;

        public CameraCapturer(Context context, QNRTCSetting.CAMERA_FACING_ID facing,
                              CameraVideoCapturer.CameraEventsHandler handler, CapturerObserver listener) {
            this.context = context;
            this.facing = facing;
            this.eventsHandler = handler;
            this.captureListener = listener;
        }

        //lazy create: always uses camera1, camera2 support is only logged
        private void createCamera() {
            // Creation happens only once. If no camera is found, camera stays null and the next
            // startCapture tries again.
            if (camera == null) {
                Logging.i(LOG_TAG, "Creating capture is camera2 supported: " + isCamera2Supported());
                Camera1Enumerator enumerator = new Camera1Enumerator(true);
                enumerator.setNeedPreviewCallback(true);
                camera = createCameraCapturer(enumerator);
            }
        }

        CapturerObserver getFrameObserver() {
            return observer;
        }

        private boolean isCamera2Supported() {
            return Camera2Enumerator.isSupported(context);
        }

        /**
         * Find and create capturer by given configuration.
         */
        private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
            CameraVideoCapturer capturer = null;
            String[] deviceNames = enumerator.getDeviceNames();
            // The count must be stored before the loop, because isPreferredCamera reads it for
            // each device.
            cameraCount = deviceNames.length;
            if (cameraCount == 0) {
                Logging.e(LOG_TAG, "Error: no camera!");
            } else {
                Logging.d(LOG_TAG, "Looking for cameras.");
                // Returns the first matching device whose capturer was created. It returns null
                // when there are no devices or when none match the facing.
                for (String deviceName : deviceNames) {
                    if (isPreferredCamera(enumerator, deviceName)) {
                        Logging.i(LOG_TAG, "Creating camera capturer.");
                        capturer = enumerator.createCapturer(deviceName, eventsHandler);
                        if (capturer != null) {
                            return capturer;
                        }
                    }
                }
            }
            return capturer;
        }

        private boolean isPreferredCamera(CameraEnumerator enumerator, String deviceName) {
            // With a single camera, that camera is used whatever facing was requested. Otherwise
            // FRONT picks a front-facing device, and any other value picks a device that is not
            // front-facing.
            if (cameraCount == 1) {
                return true;
            }
            if (facing == QNRTCSetting.CAMERA_FACING_ID.FRONT) {
                return enumerator.isFrontFacing(deviceName);
            } else {
                return !enumerator.isFrontFacing(deviceName);
            }
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper,
                               Context applicationContext, CapturerObserver capturerObserver) {
            Logging.d(LOG_TAG, "initialize() inner");
            this.surfaceHelper = surfaceTextureHelper;
            // Only stores the helper and observer; they reach the camera in startCapture. For that
            // reason initialize must be called before startCapture, or null values are passed on.
            this.observer = capturerObserver;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            Logging.d(LOG_TAG, "startCapture() inner");
            // If no camera could be created, the start request is silently ignored.
            createCamera();
            if (camera != null) {
                camera.setCaptureListener(captureListener);
                camera.initialize(surfaceHelper,
                        context.getApplicationContext(),
                        observer);

                camera.startCapture(width, height, framerate);
            }
        }

        @Override
        public void stopCapture() throws InterruptedException {
            if (camera != null) {
                camera.stopCapture();
            }
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            if (camera != null) {
                camera.changeCaptureFormat(width, height, framerate);
            }
        }

        @Override
        public void dispose() {
            if (camera != null) {
                camera.dispose();
            }
        }

        @Override
        public boolean isScreencast() {
            return camera != null && camera.isScreencast();
        }

        boolean turnLight(boolean on) {
            return camera != null && camera.turnLight(on);
        }

        void manualFocus(float x, float y, int screenw, int screenh) {
            if (camera != null) {
                camera.manualFocus(x, y, screenw, screenh);
            }
        }

        void setExposureCompensation(int value) {
            if (camera != null) {
                camera.setExposureCompensation(value);
            }
        }

        public int getMaxExposureCompensation() {
            return camera != null ? camera.getMaxExposureCompensation() : 0;
        }

        public int getMinExposureCompensation() {
            return camera != null ? camera.getMinExposureCompensation() : 0;
        }

        public void setZoom(int zoom) {
            if (camera != null) {
                camera.setZoom(zoom);
            }
        }

        public List<Integer> getZoomRatios() {
            return camera != null ? camera.getZoomRatios() : null;
        }

        public void setMirror(boolean mirror) {
            if (camera != null) {
                camera.setMirror(mirror);
            }
        }

        public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
            // Relies on cameraCount, which is 0 until the camera has been created, so switching
            // before the first startCapture is always refused.
            if (cameraCount < 2) {
                Logging.e(LOG_TAG, "Failed to switch camera. The number of camera is less than 2");
                return;
            }
            if (camera != null) {
                camera.switchCamera(handler);
            }
        }
    }

}
