package com.huawei.publishsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class HwCamera2View extends SurfaceView implements SurfaceHolder.Callback
{
    private final String TAG = "HwCamera2View";
    private Context mContext = null; // context
    private SurfaceHolder mSurfaceHolder = null; // SurfaceHolder
    private String mCameraID = "0"; // ID
    private CameraManager mCameraManager; // CameraManager
    private CameraDevice mCameraDevice; // CameraDevice
    CameraCharacteristics mCharacteristics; // CameraCharacteristics
    private CameraCaptureSession mCameraCaptureSession; // CameraCaptureSession
    private Size mPreviewSize = new Size(3840, 2160); // Preview size
    private CaptureRequest.Builder mPreviewBuilder; // CaptureRequest.Builder
    private PreviewCallback mPrevCb; // Preview Callback
    private byte[] mYuvBytes; // YUV
    /**
     * This is the target for chooseOptimalFPS. A new value takes effect only when the camera is
     * reopened, as setPreviewFps does.
     */
    private int mPreviewFps = 30;

    public static final int FLASH_AUTO = 10003; // FLASH_AUTO
    public static final int FLASH_ON = 10004; // FLASH_ON
    public static final int FLASH_OFF = 10005; // FLASH_OFF
    public static final int FLASH_FLARE = 10006; // FLASH_FLARE
    private static Range<Integer>[] fpsRanges;
    private static Range<Integer> optimalFpsRange;

    /**
     * This is static, so every instance shares this monitor and the frame-rate fields. A notify
     * from any view's session wakes a thread waiting in any view.
     */
    private static Object lockObject = new Object();

    // Constructor
    public HwCamera2View(Context context)
    {
        super(context);
        init(context);
    }

    // Constructor
    public HwCamera2View(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    // Constructor
    public HwCamera2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This method is used to find the closest range array that conforms to the requested frame rate
     *
     * @param fpsRanges range array
     * @return range
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Range<Integer> chooseOptimalFPS(Range<Integer>[] fpsRanges)
    {
        // The starting (0,0) pick scores 2 * mPreviewFps. It is returned for an empty array, and
        // any range scoring that much or more never wins; at 30 fps, [60,120] scores 120 and is
        // passed over.
        int resultMin = 0, resultMax = 0;
        Range<Integer> result = new Range<>(resultMin, resultMax);
        for (int i = 0; i < fpsRanges.length; i++)
        {
            // Each range is scored by its distance from mPreviewFps at both ends. At 30 fps,
            // [30,30] scores 0, [24,30] scores 6 and [15,30] scores 15. Only a strictly lower
            // score replaces the pick, so the first of several equal ranges wins.
            if ((Math.abs(fpsRanges[i].getLower() - mPreviewFps) + Math.abs(fpsRanges[i].getUpper() - mPreviewFps))
                    < (Math.abs(result.getLower() - mPreviewFps) + Math.abs(
                    result.getUpper() - mPreviewFps)))
            {
                result = fpsRanges[i];
            }
        }
        Log.e(TAG,"chooseOptimalFPS: " + result);
        return result;
    }

    /**
     * This method is used when there is no supported resolution to find the closest one
     *
     * @param surfaceWidth Expected width resolution
     * @param surfaceHeight Expected height resolution
     * @param preSizeList Supported resolution array
     * @return Size
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getCloselyPreSize(int surfaceWidth, int surfaceHeight, Size[] preSizeList)
    {
        int ReqTmpWidth;
        int ReqTmpHeight;
        ReqTmpWidth = surfaceWidth;
        ReqTmpHeight = surfaceHeight;

        boolean hasSize = false;
        for (Size size : preSizeList)
        {
            if ((size.getWidth() == ReqTmpWidth) && (size.getHeight() == ReqTmpHeight))
            {
                hasSize = true;
                break;
            }
        }
        if (hasSize)
        {
            return new Size(ReqTmpWidth, ReqTmpHeight);
        }

        // find the closest resolution
        float reqRatio = ((float)ReqTmpWidth) / ReqTmpHeight;
        float curRatio;
        float deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        // For example, a request of 3840x2160 (ratio 1.778) with no exact match picks 1920x1080
        // (delta 0) over 1280x960 (ratio 1.333). The first of several equal deltas wins.
        for (Size size : preSizeList)
        {
            curRatio = ((float)size.getWidth()) / size.getHeight();
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin)
            {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }

    private void init(Context context)
    {
        mContext = context;
        initHolder();
    }

    /**
     * This method is used to turn on the camera
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openCamera2()
    {
        // The thread starts first because openCamera needs mBackgroundHandler. It is reused while
        // both it and its handler exist.
        startBackgroundThread();

        // obtain the CameraManager
        mCameraManager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);

        try
        {
            // According to cameraID, get the description information of the corresponding camera
            mCharacteristics = mCameraManager.getCameraCharacteristics(mCameraID);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }

        fpsRanges = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        optimalFpsRange = chooseOptimalFPS(fpsRanges);

        Size[] previewSizes;
        StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null)
        {
            previewSizes = map.getOutputSizes(SurfaceTexture.class);
        }
        else
        {
            previewSizes = new Size[0];
        }
        // An exact supported match keeps the requested size. Otherwise the size with the nearest
        // aspect ratio is taken, and an empty list yields null. The request is whatever
        // mPreviewSize holds, so each later open starts from the last chosen size.
        mPreviewSize = getCloselyPreSize(mPreviewSize.getWidth(), mPreviewSize.getHeight(), previewSizes);

        // Without the permission, the method returns after the thread is started and the size
        // chosen, but no device is opened; a waiting setter is woken from the thread.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
        {
            Log.e(TAG, "openCamera2 permission not granted!");
            mBackgroundHandler.post(mNotifyWaiting);
            return;
        }
        try
        {
            mCameraManager.openCamera(mCameraID, mCameraDeviceStateCallback, mBackgroundHandler);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
            mBackgroundHandler.post(mNotifyWaiting);
        }
    }

    /**
     * This method is used to set resolution and request an interface layout
     */
    private void resize(int width, int height)
    {
        mPreviewSize = new Size(width, height);
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

    // Handler, used to process setOnImageAvailableLister and setStateCallback and etc.
    private Handler mBackgroundHandler;

    // Thread
    private HandlerThread mBackgroundThread;

    /**
     * This method initializes and starts the background thread and its Handler
     */
    private void startBackgroundThread()
    {
        if ((null == mBackgroundThread) || (null == mBackgroundHandler))
        {
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    /**
     * This method is used to initialize the SurfaceHolder
     */
    void initHolder()
    {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Set the size
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // -1 in either dimension defers to normal measuring; otherwise the view measures at the
        // preview size.
        if ((-1 == mPreviewSize.getWidth()) || (-1 == mPreviewSize.getHeight()))
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            this.setMeasuredDimension(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        }

        resize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
    }

    public interface PreviewCallback
    {
        // Preview callback function
        void onPreviewFrame(byte[] data, int width, int height, int degree);
    }

    public String getCameraId()
    {
        return mCameraID;
    }

    public Rect getMaxRect()
    {
        return mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    }

    /**
     * Maximum zoom level
     *
     * @return maximum
     */
    public int getMaxZoom()
    {
        return 100;
    }

    /**
     * @return maximum digital zoom
     */
    public int getMaxZoomDelta()
    {
        // intValue truncates, so a maximum digital zoom of 4.5 reports 4.
        return mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).intValue();
    }

    /**
     * Get preview resolution
     */
    public int[] getPreviewResolution()
    {
        return new int[] {mPreviewSize.getWidth(), mPreviewSize.getHeight()};
    }

    /**
     * This method is used to get the current zoom level from the crop region
     */
    public int getZoom()
    {
        // This is the inverse of setZoom. With an active array right of 4000, a crop left of 1800
        // gives (1801 / 4000 + 0.05) * 200 = 100.05, which truncates to 100.
        return (int)((((float)(mPreviewBuilder.get(CaptureRequest.SCALER_CROP_REGION).left + 1))
                / mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE).right + 0.05)
                * 200.0);
    }

    public Rect getZoomRect()
    {
        return mPreviewBuilder.get(CaptureRequest.SCALER_CROP_REGION);
    }

    /**
     * This method is used to recycle resources
     */
    public void releaseCamera()
    {
        Log.v(TAG,"releaseCamera");

        // Resources close in this order: reader, session, device, then the thread that delivers
        // their callbacks.
        if (null != mImageReader)
        {
            mImageReader.close();
            mImageReader = null;
        }

        if (null != mCameraCaptureSession)
        {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }

        if (null != mCameraDevice)
        {
            mCameraDevice.close();
            mCameraDevice = null;
        }

        stopBackgroundThread();
    }

    /**
     * This method is used to bring Preview.Builder strategies into effect
     *
     * @param str whitebalance
     */
    public void setPreviewBuilderAWB(String str)
    {
        mPreviewBuilder.set(CaptureRequest.CONTROL_AWB_MODE, GpuFilterModel.getAWBMode(str));
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * @param str effect
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPreviewBuilderEffect(String str)
    {
        mPreviewBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, GpuFilterModel.getEffectMode(str));
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * @param flash Flash mode
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPreviewBuilderFlash(int flash)
    {
        mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        switch (flash)
        {
            case FLASH_ON:
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                break;
            case FLASH_OFF:
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case FLASH_FLARE:
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            case FLASH_AUTO:
                // Auto leaves FLASH_MODE at whatever was set before. Unknown values change only
                // CONTROL_MODE.
                mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                break;
            default:
                break;
        }
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * Set the focus and metering area
     *
     * @param focusRegion Focus area
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPreviewBuilderFocusRegion(MeteringRectangle[] focusRegion)
    {
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, focusRegion);
        mPreviewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, focusRegion);
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * This method is used to trigger focus
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPreviewBuilderFocusTrigger()
    {
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        // The second set replaces the first on the same key, so the request carries only START for
        // the AF trigger.
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        mPreviewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * This method is used to choose scene mode
     *
     * @param sceneMode
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPreviewBuilderScene(String sceneMode)
    {
        mPreviewBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, GpuFilterModel.getSceneMode(sceneMode));
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * @param steady whether optical stabilization is on
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setPreviewBuilderSteady(boolean steady)
    {
        if (steady)
        {
            mPreviewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
        }
        else
        {
            mPreviewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
        }
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * This method is used to set callback for preview
     */
    public void setPreviewCallback(PreviewCallback prevCb)
    {
        mPrevCb = prevCb;
    }

    public void setPreviewFps(int previewFps)
    {
        synchronized (lockObject)
        {
            mPreviewFps = previewFps;

            releaseCamera();
            openCamera2();
            try
            {
                // wait() releases lockObject, which lets the background thread run onConfigured
                // and frame delivery. There is no timeout, so this returns only after some
                // session's onConfigured, or a failure to open or configure the camera, calls
                // notify, or on interrupt.
                lockObject.wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set preview resolution
     */
    public int[] setPreviewResolution(int width, int height)
    {
        synchronized (lockObject)
        {
            releaseCamera();

            getHolder().setFixedSize(width, height);
            mPreviewSize = new Size(width, height);
            openCamera2();
            try
            {
                lockObject.wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            // By now openCamera2 has replaced mPreviewSize with the closest supported size, so the
            // returned size can differ from the one requested.
            return new int[] {mPreviewSize.getWidth(), mPreviewSize.getHeight()};
        }
    }

    /**
     * This method is used to set zoom
     */
    public void setZoom(int level)
    {
        Rect rect = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).intValue();

        // Level maps linearly to the share cropped from each side. Level 10 gives ratio 0 (the
        // full active array), level 20 gives 0.05, and level 100 gives 0.45, which leaves the
        // middle 10% of width and height.
        float ratio = (float)(level / 200.0 - 0.05);//Scaling

        // Offsets scale by right and bottom rather than by width and height, so they equal the
        // cropped share only when the active array starts at 0,0.
        Rect zoomRect = new Rect((int)(rect.left + rect.right * ratio),
                (int)(rect.top + rect.bottom * ratio),
                (int)(rect.right - rect.right * ratio),
                (int)(rect.bottom - rect.bottom * ratio));

        mPreviewBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
        updatePreview(mPreviewBuilder.build(), null);
    }

    /**
     * This method is used to auto focus
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startAutoFocus()
    {
        mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        updatePreview(mPreviewBuilder.build(), null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        openCamera2();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        releaseCamera();
    }

    /**
     * This method is used to switch front and rear cameras
     *
     * @param ID camera ID
     */
    public synchronized void switchCamera(String ID)
    {
        mCameraID = ID;

        synchronized (lockObject)
        {
            releaseCamera();
            openCamera2();
            try
            {
                lockObject.wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera device state callback, starts the preview once the camera is opened
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDevice.StateCallback()
    {
        @Override
        public void onDisconnected(@NonNull CameraDevice camera)
        {

        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error)
        {
            mNotifyWaiting.run();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onOpened(@NonNull CameraDevice camera)
        {
            if (null != camera)
            {
                // This runs on the background handler thread passed to openCamera.
                mCameraDevice = camera;
                startPreview(mCameraDevice);
            }
        }

        @Override
        public void onClosed(CameraDevice camera)
        {

        }
    };

    /**
     * This method is used to turn on the Preview
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startPreview(CameraDevice camera)
    {
        try
        {
            mPreviewBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }

        // optimalFpsRange comes from the characteristics read in openCamera2 for the current
        // camera ID.
        mPreviewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, optimalFpsRange);

        mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(),
                mPreviewSize.getHeight(),
                ImageFormat.YUV_420_888, 2);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

        // add two output surfaces
        mPreviewBuilder.addTarget(mSurfaceHolder.getSurface());
        // Every target must also be a session output, which is why both surfaces are passed to
        // createCaptureSession below.
        mPreviewBuilder.addTarget(mImageReader.getSurface());

        try
        {
            camera.createCaptureSession(Arrays.asList(mSurfaceHolder.getSurface(),
                    mImageReader.getSurface()),
                    mSessionStateCallback,
                    mBackgroundHandler);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
            mNotifyWaiting.run();
        }
    }

    /**
     * This method is used to update the repeating preview request
     *
     * @param captureRequest
     * @param callback
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void updatePreview(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback callback)
    {
        try
        {
            if ((null != mCameraCaptureSession) && (null != mBackgroundHandler))
            {
                // With no session or handler this does nothing, and builder changes take effect
                // with the next call. startPreview builds a fresh builder, so settings made before
                // a reopen are dropped.
                mCameraCaptureSession.setRepeatingRequest(captureRequest, callback, mBackgroundHandler);
            }
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Preview session state callback, wakes up threads waiting for the camera to be ready
     */
    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback()
    {
        @Override
        public void onConfigured(CameraCaptureSession session)
        {
            if (null != session)
            {
                mCameraCaptureSession = session;
                // The first repeating request is sent before any waiting setter is woken.
                updatePreview(mPreviewBuilder.build(), null);

                synchronized (lockObject)
                {
                    lockObject.notify();
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session)
        {
            mNotifyWaiting.run();
        }
    };

    /**
     * Wakes a thread waiting for the camera when it could not be opened or configured
     */
    private Runnable mNotifyWaiting = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (lockObject)
            {
                lockObject.notify();
            }
        }
    };

    // Reader
    private ImageReader mImageReader;

    // Records the last preview resolution
    private int lastWidth = 0;
    private int lastHeight = 0;
    // Indicates whether the resolution is modified
    private boolean mIsChangeResolution = false;

    /**
     * This method is used to stop the background thread
     */
    private void stopBackgroundThread()
    {
        if (null != mBackgroundThread)
        {
            // quitSafely lets messages already due run before the looper stops, and join waits for
            // them. If interrupted, the fields stay set and startBackgroundThread reuses the
            // thread.
            mBackgroundThread.quitSafely();
            try
            {
                // A setter gets here holding lockObject, which a frame callback already running
                // waits for, so the lock is let go until the thread has ended.
                while (Thread.holdsLock(lockObject) && mBackgroundThread.isAlive())
                {
                    lockObject.wait(10);
                }
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    Queue<byte[]> queue = new LinkedList<>();

    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener()
    {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onImageAvailable(ImageReader reader)
        {
            // acquireLatestImage drops older queued frames, so with at most 2 images this sees
            // only the newest one.
            synchronized (lockObject)
            {
                // A frame of a reader that a setter has closed meanwhile is dropped
                if (reader != mImageReader)
                {
                    return;
                }

                // Obtain the latest Image frame
                Image image = reader.acquireLatestImage();
                if (null == image)
                {
                    return;
                }

                // lastWidth and lastHeight start at 0, so the first frame always counts as a
                // change.
                int width = mPreviewSize.getWidth();
                int height = mPreviewSize.getHeight();

                // If the resolution is changed, the flag is changed
                if ((width != lastWidth) || (height != lastHeight))
                {
                    mIsChangeResolution = true;
                    lastWidth = width;
                    lastHeight = height;
                }

                // Create the YUV buffer on first use or after a resolution change
                if ((null == mYuvBytes) || (mIsChangeResolution))
                {
                    // The size is Y plus quarter-size U and V: 1920x1080 gives 2,073,600 +
                    // 1,036,800 = 3,110,400 bytes. The array is replaced only when the preview
                    // size changes, so every callback receives the same array.
                    mYuvBytes = new byte[(width) * (height) * 3 / 2];
                    mIsChangeResolution = false;
                    queue.clear();
                }

                Image.Plane[] planes = image.getPlanes();
                // Y 
                int offSet = 0;

                // Add Y to mYuvBytes
                ByteBuffer yBytes = planes[0].getBuffer();
                if (null == yBytes)
                {
                    return;
                }
                // Each of the height rows starts rowStride bytes after the last; only its first
                // width bytes are pixels, the rest is padding.
                int yRowStride = planes[0].getRowStride();
                for (int row = 0; row < height; row++)
                {
                    yBytes.position(row * yRowStride);
                    yBytes.get(mYuvBytes, offSet, width);//Remove y
                    offSet = offSet + width;
                }

                // Prepare v
                ByteBuffer vBytes = planes[2].getBuffer();
                // Only plane 2 follows Y, at most width bytes of each of its height/2 rows (its
                // last row may be shorter).
                int vRowStride = planes[2].getRowStride();
                for (int row = 0; row < height / 2; row++)
                {
                    vBytes.position(row * vRowStride);
                    int vLen = Math.min(width, vBytes.remaining());
                    vBytes.get(mYuvBytes, offSet, vLen);
                    offSet = offSet + vLen;
                }

                if (null != mPrevCb)
                {
                    // The callback runs with lockObject held, so the next frame and any waiting
                    // setter are held back until it returns. The array is overwritten by the
                    // following frame, and degree is always 0.
                    mPrevCb.onPreviewFrame(mYuvBytes, width, height, 0);//Preview callback
                }
                image.close();
            }
        }
    };
}
