package com.huawei.publishsdk;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

/**
 * The camera2 view's setters reopen the camera while frames arrive on the camera's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class HwCamera2ViewTest {

    @Test
    public void aFrameDueWhileTheFrameRateIsSetLetsTheCameraThreadEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        HwCamera2View view = new HwCamera2View(app);
        ReflectionHelpers.callInstanceMethod(view, "startBackgroundThread");
        HandlerThread cameraThread = ReflectionHelpers.getField(view, "mBackgroundThread");
        Handler handler = ReflectionHelpers.getField(view, "mBackgroundHandler");
        ImageReader.OnImageAvailableListener frames = ReflectionHelpers.getField(view, "mOnImageAvailableListener");
        ImageReader reader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2);
        // a frame arrives on the camera's thread once the setter is under way
        CountDownLatch setting = new CountDownLatch(1);
        handler.post(() -> {
            try {
                setting.await();
            } catch (InterruptedException e) {
                return;
            }
            frames.onImageAvailable(reader);
        });
        Thread setter = new Thread(() -> view.setPreviewFps(15));
        setter.setDaemon(true);
        setter.start();
        while (setter.getState() != Thread.State.WAITING && setter.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(1);
        }
        setting.countDown();
        cameraThread.join(3000);
        boolean stuck = cameraThread.isAlive();
        // the setter ends once the camera is reopened (here without its permission), before it is let go
        setter.join(3000);
        setter.interrupt();
        assertFalse(stuck);
    }

    @Test
    public void theFrameRateSetWithoutTheCameraPermissionReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        HwCamera2View view = new HwCamera2View(app);
        Thread setter = new Thread(() -> view.setPreviewFps(15));
        setter.setDaemon(true);
        setter.start();
        setter.join(3000);
        boolean waiting = setter.isAlive();
        setter.interrupt();
        assertFalse(waiting);
    }
}
