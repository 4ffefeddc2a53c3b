/*
 * Builds the local media stream for a WebRTC session from a PeerConnectionFactory. The constructor
 * chooses the video source from the settings: a CameraManager2 when neither screen capture nor
 * external input is enabled, an ExternalVideoFeeder when external input is enabled, and neither
 * when only screen capture is on, whose capturer is made later. The expected order is
 * initConstraints, then initVideoCapturer to create the capturer and a VideoSource, then
 * createMediaStream to wrap the source and audio into tracks, then startCaptureAsync. Starting
 * capture, muting and camera switching run on a private HandlerThread, the other camera controls
 * run on the caller's thread, and release quits that thread before disposing the stream, the
 * sources and the capturer.
 */
package com.qiniu.droid.rtc.media.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.capture.screen.ScreenCapturer;
import com.qiniu.droid.rtc.externalvideo.ExternalVideoFeeder;
import com.qiniu.droid.rtc.media.camera.CameraManager2;
import com.qiniu.droid.rtc.media.camera.CameraStateListener;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;

import java.util.List;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

final class MediaManagerCore
{
    private QNRTCSetting mSetting;

    private PeerConnectionFactory mFactory;
    private MediaStream mMediaStream;
    private VideoSource mVideoSource;
    private VideoTrack mVideoTrack;
    private AudioSource mAudioSource;
    private AudioTrack mAudioTrack;
    private MediaConstraints mVideoConstraints;
    private MediaConstraints mAudioConstraints;
    private Handler mHandler;
    private VideoCapturer mVideoCapturer;
    /**
     * Set by stopVideoCapture and cleared by startVideoCapture; stopVideoCapture skips the stop
     * call while it is true.
     */
    private boolean mStopped;
    /**
     * Created only when external video input is enabled; pushExternalFrame drops frames while it
     * is null.
     */
    private ExternalVideoFeeder mVideoInput;
    private CameraManager2 mCameraManager;

    public MediaManagerCore(Context context, QNRTCSetting setting, PeerConnectionFactory factory)
    {
        mSetting = setting;
        mMediaStream = null;

        mFactory = factory;

        // Screen capture takes precedence, so the camera manager exists only when both screen
        // capture and external input are off.
        if (!setting.isScreenCaptureEnabled() && !setting.isExternalVideoInputEnabled())
        {
            // mVideoCapturer is still null here, so the camera manager starts without a capturer
            // and gets one in openCamera.
            mCameraManager = new CameraManager2(context, mVideoCapturer, setting);
        }
        else if (setting.isExternalVideoInputEnabled())
        {
            mVideoInput = new ExternalVideoFeeder();
        }

        // The thread started here serves every posted task and ends only when release quits its
        // looper.
        HandlerThread thread = new HandlerThread("MediaManagerCore");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public void setCameraStateListener(CameraStateListener listener)
    {
        if (mCameraManager == null)
        {
            return;
        }

        mCameraManager.setStateListener(listener);
    }

    /**
     * Creates empty video and audio constraint sets; the audio set is passed to createAudioSource
     * in createMediaStream, so this must run before that call.
     */
    public void initConstraints(boolean hasAudio, boolean hasVideo)
    {
        mVideoConstraints = new MediaConstraints();
        mAudioConstraints = new MediaConstraints();
    }

    public MediaConstraints getVideoConstraints()
    {
        return mVideoConstraints;
    }

    /**
     * Receiving audio and video are mandatory entries set from the flags and DTLS-SRTP key
     * agreement is an optional entry set to true; for example hasAudio true and hasVideo false
     * give OfferToReceiveAudio=true and OfferToReceiveVideo=false.
     */
    public MediaConstraints createOfferConstraints(boolean hasAudio, boolean hasVideo)
    {
        Logging.d("MediaManagerCore", "sdp: audio = " + hasAudio + ", video = " + hasVideo);

        MediaConstraints sdpMediaConstraints = new MediaConstraints();

        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "" + (hasAudio ? "true" : "false")));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "" + (hasVideo ? "true" : "false")));
        sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        return sdpMediaConstraints;
    }

    public MediaStream getMediaStream()
    {
        return mMediaStream;
    }

    public void startCaptureAsync()
    {
        // startVideoCapture runs on the handler thread, so this returns before capture begins, and
        // a post made after release has quit the looper is not delivered.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                startVideoCapture();
            }
        });
    }

    public void initVideoCapturer(Object renderer, VideoRenderer frameListener)
    {
        if (mFactory == null)
        {
            Logging.e("MediaManagerCore", "Peerconnection mFactory is not created");
            return;
        }

        // Nothing is created when video is disabled; otherwise screen capture is chosen first,
        // then external input, then the camera.
        if (mSetting.isVideoEnabled())
        {
            if (mSetting.isScreenCaptureEnabled())
            {
                mVideoCapturer = ScreenCapturer.createCapturer();
            }
            else if (mSetting.isExternalVideoInputEnabled())
            {
                mVideoCapturer = mVideoInput.createCapturer();
                mVideoInput.setRenderer(frameListener);
            }
            else
            {
                mVideoCapturer = mCameraManager.openCamera();
                mCameraManager.setFrameListener(frameListener);
            }
            // A null capturer leaves mVideoSource unset, and createMediaStream later stops on the
            // same null capturer.
            if (mVideoCapturer == null)
            {
                Logging.e("MediaManagerCore", "Error while opening camera");
                return;
            }

            // The source is adapted to the encode format while startVideoCapture captures at the
            // preview format, so captured frames are brought down to the encode width, height and
            // frame rate.
            QNVideoFormat encodedFormat = mSetting.getVideoEncodeFormat();

            // The screencast flag tells the source whether the frames are screen content or camera
            // frames.
            mVideoSource = mFactory.createVideoSource(mVideoCapturer.isScreencast());

            mVideoSource.adaptOutputFormat(encodedFormat.width, encodedFormat.height, encodedFormat.frameRate);
        }
    }

    public void createMediaStream()
    {
        if (mFactory == null)
        {
            Logging.e("MediaManagerCore", "Peerconnection mFactory is not created");
            return;
        }

        // Video enabled with no capturer means initVideoCapturer failed or was not called; no
        // stream is created then.
        if (mVideoCapturer == null && mSetting.isVideoEnabled())
        {
            Logging.e("MediaManagerCore", "Error while opening camera");
            return;
        }

        mMediaStream = mFactory.createLocalMediaStream("ARDAMS");

        if (mSetting.isVideoEnabled())
        {
            // The video track wraps the source made in initVideoCapturer, so initVideoCapturer
            // must have succeeded before this point.
            mVideoTrack = mFactory.createVideoTrack("ARDAMSv0", mVideoSource);
            mVideoTrack.setEnabled(mSetting.isVideoEnabled());
            mMediaStream.addTrack(mVideoTrack);
        }

        if (mSetting.isAudioEnabled())
        {
            // Audio gets a new source built from the constraints that initConstraints created.
            mAudioSource = mFactory.createAudioSource(mAudioConstraints);

            mAudioTrack = mFactory.createAudioTrack("ARDAMSa0", mAudioSource);
            mMediaStream.addTrack(mAudioTrack);
        }
    }

    public void setVideoMuted(final boolean mute)
    {
        // Runs on the handler thread; mute true disables the track and false enables it, and
        // nothing happens when the track does not exist.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                setVideoTrackEnabled(mute);
            }
        });
    }

    public void setAudioMuted(final boolean mute)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                setAudioTrackEnabled(mute);
            }
        });
    }

    public void switchCamera(final QNCameraSwitchResultCallback callback)
    {
        // The switch runs on the handler thread; without a camera manager, as with screen or
        // external input, the callback is never called.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mCameraManager != null)
                {
                    mCameraManager.switchCamera(callback);
                }
            }
        });
    }

    /**
     * Turn on/off flashlight if camera supports it.
     *
     * @return whether operation succeeded.
     */
    public boolean turnLightOn()
    {
        // Unlike switchCamera, this and the following camera controls run directly on the caller's
        // thread, and each returns false, 0 or null, or only logs, when no camera manager exists.
        if (mCameraManager == null)
        {
            return false;
        }
        else
        {
            return mCameraManager.turnLightOn();
        }
    }

    /**
     * Turn on/off flashlight if camera supports it.
     *
     * @return whether operation succeeded.
     */
    public boolean turnLightOff()
    {
        if (mCameraManager == null)
        {
            return false;
        }
        else
        {
            return mCameraManager.turnLightOff();
        }
    }

    /**
     * Manual focus if camera supports it.
     */
    public void manualFocus(float pointX, float pointY, int width, int height)
    {
        if (mCameraManager == null)
        {
            Logging.w("MediaManagerCore", "manualFocus error: mCameraManager is null, please initialize first!");
        }
        else
        {
            mCameraManager.manualFocus(pointX, pointY, width, height);
        }
    }

    /**
     * Set exposure compensation if camera supports it.
     */
    public void setExposureCompensation(int offset)
    {
        if (mCameraManager == null)
        {
            Logging.w("MediaManagerCore", "setExposureCompensation error: mCameraManager is null, please initialize first!");
        }
        else
        {
            mCameraManager.setExposureCompensation(offset);
        }
    }

    /**
     * Get the maximum exposure compensation if camera supports it.
     */
    public int getMaxExposureCompensation()
    {
        if (mCameraManager == null)
        {
            Logging.w("MediaManagerCore", "getMaxExposureCompensation error: mCameraManager is null, please initialize first!");
            return 0;
        }
        return mCameraManager.getMaxExposureCompensation();
    }

    /**
     * Get the minimum exposure compensation if camera supports it.
     */
    public int getMinExposureCompensation()
    {
        if (mCameraManager == null)
        {
            Logging.w("MediaManagerCore", "getMinExposureCompensation error: mCameraManager is null, please initialize first!");
            return 0;
        }
        return mCameraManager.getMinExposureCompensation();
    }

    /**
     * Set zoom value if camera supports it.
     *
     * @param zoomRatio, the zoom value, call getZooms() and get the supported zoom values first.
     */
    public void setZoom(float zoomRatio)
    {
        if (mCameraManager == null)
        {
            Logging.w("MediaManagerCore", "setZoom error: mCameraManager is null, please initialize first!");
        }
        else
        {
            mCameraManager.setZoom(zoomRatio);
        }
    }

    /**
     * Get the supported zoom values if camera supports it.
     *
     * @return the supported zoom values.
     */
    public List<Float> getZooms()
    {
        if (mCameraManager == null)
        {
            Logging.w("MediaManagerCore", "getZooms error: mCameraManager is null, please initialize first!");
            return null;
        }
        return mCameraManager.getZooms();
    }

    public void setMirror(boolean mirror)
    {
        if (mCameraManager == null)
        {
            Logging.w("MediaManagerCore", "setMirror error: mCameraManager is null, please initialize first!");
        }
        else
        {
            mCameraManager.setMirror(mirror);
        }
    }

    public void release()
    {
        // Quitting the looper first discards start, mute and switch tasks still queued, so none of
        // them can run against objects disposed below.
        mHandler.getLooper().quit();

        // The stream is disposed before the sources it holds, and each reference is nulled so a
        // second release skips it.
        if (mMediaStream != null)
        {
            mMediaStream.dispose();
            mMediaStream = null;
            Logging.i("MediaManagerCore", "MediaStream closed");
        }

        if (mAudioSource != null)
        {
            mAudioSource.dispose();
            mAudioSource = null;
            Logging.i("MediaManagerCore", "AudioSource closed");
        }

        if (mVideoCapturer != null)
        {
            // The capturer is stopped before it is disposed, and the video source is disposed only
            // after the capturer that feeds it.
            stopVideoCapture();
            mVideoCapturer.dispose();
            mVideoCapturer = null;
            Logging.i("MediaManagerCore", "VideoCapturer closed");
        }
        if (mVideoSource != null)
        {
            mVideoSource.dispose();
            mVideoSource = null;
            Logging.i("MediaManagerCore", "VideoSource closed");
        }
    }

    private void startVideoCapture()
    {
        // The flag is cleared on every start, so a later stopVideoCapture will call stopCapture
        // again.
        if (mVideoSource != null && mStopped)
        {
            mStopped = false;
        }

        if (mVideoCapturer != null && mSetting != null)
        {
            Logging.i("MediaManagerCore", "Start video capture.");
            QNVideoFormat previewFormat = mSetting.getVideoPreviewFormat();
            // Capture uses the preview format; the source adapts frames to the encode format set
            // in initVideoCapturer.
            mVideoCapturer.startCapture(previewFormat.width, previewFormat.height, previewFormat.frameRate);
            mStopped = false;
        }
    }

    private void stopVideoCapture()
    {
        // mStopped starts false, so the first stop calls stopCapture even if capture was never
        // started.
        if (mVideoCapturer != null && !mStopped)
        {
            Logging.i("MediaManagerCore", "Stop video capture.");
            try
            {
                mVideoCapturer.stopCapture();
            }
            catch (InterruptedException e)
            {
            }
            // An interruption while waiting for the capturer to stop is ignored, and capture is
            // still marked stopped.
            mStopped = true;
        }
    }

    private void setVideoTrackEnabled(boolean mute)
    {
        if (mVideoTrack != null)
        {
            // The parameter is a mute flag, so the track is enabled with its negation.
            mVideoTrack.setEnabled(!mute);
        }
    }

    private void setAudioTrackEnabled(boolean mute)
    {
        if (mAudioTrack != null)
        {
            mAudioTrack.setEnabled(!mute);
        }
    }

    public void pushExternalFrame(final byte[] frame, final int width, final int height, final int rotation, final long timestamp)
    {
        // Frames go straight to the feeder on the caller's thread; without external input they are
        // dropped.
        if (mVideoInput != null)
        {
            mVideoInput.inputVideoFrame(frame, width, height, rotation, timestamp);
        }
    }
}
