/*
 * Downloads an image with HttpURLConnection, decodes it and saves it to the system gallery.
 */
package org.quavetor.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按地址下载图片并存入系统相册（在后台线程调用）
 */
public class SavePicByUrlUtils {

    /** 返回下载到的图片；失败时为 null */
    public static Bitmap getBitmap(Context context, String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            Bitmap bitmap;
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Disconnects whether or not reading or decoding failed.
                conn.disconnect();
            }
            // Nothing is inserted when the bytes do not decode to an image; the title carries the
            // current time in milliseconds.
            if (bitmap != null) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                        "disclose_" + System.currentTimeMillis(), null);
            }
            return bitmap;
        } catch (Exception e) {
            // Any exception, from a bad URL to an I/O error, ends in null.
            e.printStackTrace();
            return null;
        }
    }
}
