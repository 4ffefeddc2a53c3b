/*
 * Writes a bitmap as a JPEG at quality 90 into a new, uniquely named temp file in the app cache
 * directory.
 */
package com.pelnelix.ventures.api.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 把图片存成缓存目录下的 JPEG 文件（视频首帧等），返回该文件
     */
    public static File createImageFile(Bitmap bitmap, Context context) throws IOException {
        if (bitmap == null) {
            throw new IOException("bitmap is null");
        }
        // createTempFile inserts its own random part between the prefix and ".jpg", so two calls
        // in the same millisecond still get distinct files.
        File file = File.createTempFile("tm_img_" + System.currentTimeMillis(), ".jpg", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            // Closing in finally releases the file handle even if compress throws; in that case
            // the partial file is left on disk.
            out.close();
        }
        return file;
    }
}
