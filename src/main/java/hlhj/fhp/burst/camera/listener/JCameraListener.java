package hlhj.fhp.burst.camera.listener;

import android.graphics.Bitmap;

/** A photo was taken, or a video recorded (its file and first frame). */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
