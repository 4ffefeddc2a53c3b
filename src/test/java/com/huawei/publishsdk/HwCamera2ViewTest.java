/*
 * Tests the camera2 view's frame-rate setter and its frame handling, reaching the view's private
 * thread, handler, reader and listener fields through reflection. The first two tests run
 * setPreviewFps(15) on a daemon thread and use 3000 ms joins to check that the camera thread
 * (first test) or the setter (second test) is not left running. Each interrupts the setter before
 * asserting, so a stuck thread is freed even when the test fails. The third test feeds one padded
 * YUV frame through a shadowed ImageReader and checks the bytes passed to the preview callback.
 */
package com.huawei.publishsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * The camera2 view's setters reopen the camera while frames arrive on the camera's thread.
 */
@RunWith(RobolectricTestRunner.class)
public class HwCamera2ViewTest {

    @Test
    public void aFrameDueWhileTheFrameRateIsSetLetsTheCameraThreadEnd() throws Exception {
        Application app = withCamera();
        HwCamera2View view = new HwCamera2View(app);
        // Starts the view's background thread directly, without opening a camera, so its handler
        // can take the posted task.
        ReflectionHelpers.callInstanceMethod(view, "startBackgroundThread");
        HandlerThread cameraThread = ReflectionHelpers.getField(view, "mBackgroundThread");
        Handler handler = ReflectionHelpers.getField(view, "mBackgroundHandler");
        ImageReader.OnImageAvailableListener frames = ReflectionHelpers.getField(view, "mOnImageAvailableListener");
        ImageReader reader = ImageReader.newInstance(640, 480, ImageFormat.YUV_420_888, 2);
        // a frame arrives on the camera's thread once the setter is under way
        CountDownLatch setting = new CountDownLatch(1);
        // The task blocks the camera thread on the latch and then delivers a frame, so the frame
        // arrives only after the setter has started waiting.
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
        // Spins until the setter blocks inside setPreviewFps, so the latch opens while the setter
        // is under way and not before.
        while (setter.getState() != Thread.State.WAITING && setter.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(1);
        }
        setting.countDown();
        // Waits up to 3000 ms for the camera thread to finish; its liveness is read before the
        // setter is released.
        cameraThread.join(3000);
        boolean stuck = cameraThread.isAlive();
        // the setter ends once the camera is reopened (here without its permission), before it is let go
        setter.join(3000);
        // Interrupting frees a setter that is still blocked after its join, so the daemon thread
        // stops waiting.
        setter.interrupt();
        assertFalse(stuck);
    }

    @Test
    public void theFrameRateSetWithoutTheCameraPermissionReturns() throws Exception {
        Application app = withCamera();
        // With CAMERA denied, setPreviewFps is expected to return within 3000 ms instead of
        // waiting.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        HwCamera2View view = new HwCamera2View(app);
        Thread setter = new Thread(() -> view.setPreviewFps(15));
        setter.setDaemon(true);
        setter.start();
        setter.join(3000);
        boolean waiting = setter.isAlive();
        // Interrupts before asserting, so a blocked setter is freed whether or not the test fails.
        setter.interrupt();
        assertFalse(waiting);
    }

    @Test
    @Config(shadows = FrameReader.class)
    public void aFrameWhoseRowsArePaddedIsHandedOnWithoutThePadding() {
        HwCamera2View view = new HwCamera2View(RuntimeEnvironment.getApplication());
        ImageReader reader = ImageReader.newInstance(4, 2, ImageFormat.YUV_420_888, 2);
        // The reader and a 4×2 preview size are set directly, since no camera session sets them
        // here.
        ReflectionHelpers.setField(view, "mImageReader", reader);
        ReflectionHelpers.setField(view, "mPreviewSize", new Size(4, 2));
        byte[][] handedOn = new byte[1][];
        // The callback's array is copied at call time into a one-slot array that the lambda can
        // write to.
        view.setPreviewCallback((data, width, height, degree) -> handedOn[0] = data.clone());
        // a 4x2 frame whose rows are 8 bytes apart: Y rows 1-4 and 5-8, then the VU row
        FrameReader.frame = new Image() {
            public int getFormat() { return ImageFormat.YUV_420_888; }
            public int getWidth() { return 4; }
            public int getHeight() { return 2; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() {
                byte[] v = {9, 10, 11};
                // All three planes report row stride 8 and pixel stride 1. The Y buffer has 4
                // padding bytes after its first row, and both chroma planes share one 3-byte
                // buffer.
                return new Plane[] {plane(new byte[] {1, 2, 3, 4, -1, -1, -1, -1, 5, 6, 7, 8}), plane(v), plane(v)};
            }
            public void close() { }
        };
        // Calling the listener directly makes it read the frame through the shadowed reader, whose
        // acquireLatestImage returns FrameReader.frame.
        ReflectionHelpers.<ImageReader.OnImageAvailableListener>getField(view, "mOnImageAvailableListener").onImageAvailable(reader);
        // Expects 4×2×3/2 = 12 bytes. The first 8 are Y rows 1–4 and 5–8 with the −1 padding
        // dropped. Then come 9, 10 and 11 from the chroma buffer, and 0 in the last place, which
        // the 3-byte buffer does not reach.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0}, handedOn[0]);
    }

    /** The application, with one camera that offers 15 to 30 frames a second. */
    private static Application withCamera() {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The camera offers only the 15–30 fps range, so the 15 the tests request lies inside it.
        shadowOf(camera).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        return app;
    }

    private static Image.Plane plane(byte[] bytes) {
        return new Image.Plane() {
            public int getRowStride() { return 8; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
    }

    /** An image reader whose latest image is the frame a test sets. */
    @Implements(ImageReader.class)
    public static class FrameReader extends ShadowImageReader {
        /**
         * Static, so each test sets it before the listener runs; the shadow returns whatever value
         * was set last.
         */
        static Image frame;

        @Implementation
        protected Image acquireLatestImage() {
            return frame;
        }
    }
}
