/*
 * Turns a Bitmap into JPEG bytes, either as Base64 text or as a file on disk, and reports failures
 * by printing the stack trace instead of throwing.
 */
package me.bravanex.android.devkit.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap 工具类
 * 错误时不抛出异常
 */

public class BitmapUtils {

    /**
     * 将bitmap转成base64格式文本
     */
    public static String bitmap2base64(Bitmap bitmap, int quality) {
        // Stays null when the bitmap is null or compression fails, so callers get null rather than
        // an exception.
        String result = null;
        ByteArrayOutputStream baos = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                // quality is the JPEG level Android accepts, from 0 to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                baos.flush();
                baos.close();
                // Reading after close still works, since closing a ByteArrayOutputStream leaves
                // its buffer intact.
                byte[] byteArray = baos.toByteArray();
                // NO_WRAP keeps the Base64 text on a single line with no line breaks.
                result = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 将bitmap输出到指定路径的文件
     */
    public static File bitmap2File(Bitmap bitmap,int quality, String filePath) {
        File file = new File(filePath);
        // Any file already at the path is deleted first, so the new JPEG replaces it.
        if (file.exists())
            file.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The File is returned whether or not the write succeeded, so only its presence or length
        // on disk shows success.
        return file;
    }
}
