/*
 * Writes a bitmap to a file and returns the file's path.
 */
package org.quavetor.app.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片存文件
 */
public class BitmapUtil {

    /** 存为 dir/fileName（JPEG，按扩展名 .png 存 PNG）；返回路径，失败时为 null */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(dir, fileName);
        // The stream closes either way; a missing dir makes the open throw, and the method then
        // returns null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 matters only for JPEG, because PNG ignores it.
            bitmap.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
