package hlhj.fhp.burst.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * What the camera took: type 110 a video (path, and its first frame as bitmap), 120 a photo.
 */
public class TempBean implements Serializable {
    public transient Bitmap bitmap;
    public String path;
    public int type;

    public TempBean(Bitmap bitmap, String path, int type) {
        this.bitmap = bitmap;
        this.path = path;
        this.type = type;
    }
}
