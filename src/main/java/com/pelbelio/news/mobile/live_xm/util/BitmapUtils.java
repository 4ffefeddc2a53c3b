package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Bitmap helpers of the devkit, and saving a screenshot under a folder.
 */
public class BitmapUtils extends me.bravanex.android.devkit.utils.BitmapUtils {

    /** Writes the bitmap as JPEG to folder/name and gives its path, or null when it can't. */
    public static String saveBitmap(Context context, String folder, String name, Bitmap bitmap) {
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = bitmap2File(bitmap, 100, new File(dir, name).getAbsolutePath());
        return file == null ? null : file.getAbsolutePath();
    }
}
