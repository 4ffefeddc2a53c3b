package com.pelbelio.news.mobile.live_xm.crop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the picture to crop, sampled down to about the given size, and closes streams quietly.
 */
public final class BitmapLoadUtils {
    private BitmapLoadUtils() {
    }

    /**
     * Returns null when the uri can't be read as a picture.
     */
    public static Bitmap decode(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            close(in);
        }
    }

    /**
     * The smallest power of two that brings both sides within twice the requested size, e.g. 4000x3000
     * for 1920x1920 gives 2 (2000x1500).
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (width / inSampleSize > reqWidth * 2 || height / inSampleSize > reqHeight * 2) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // the stream is done with either way
            }
        }
    }
}
