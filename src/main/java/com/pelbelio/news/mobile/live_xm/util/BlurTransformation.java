/*
 * Glide bitmap transformation that fills the target size with a blurred, centre-cropped version of
 * the picture and draws the sharp picture over it. transform copies the input, blurs the input
 * itself with CommonUtils.rsBlur, and draws the blur scaled to cover the output. It then draws the
 * sharp copy fitted to the output width when the input is wider, or centre-cropped when it is not.
 * The constant ID drives both the cache key and equality.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private final Context context;
    private static final String ID = "com.pelbelio.news.mobile.live_xm.util.BlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private static final Paint DEFAULT_PAINT = new Paint(Paint.DITHER_FLAG |
            Paint.FILTER_BITMAP_FLAG);

    public BlurTransformation(Context context) {
        super();
        // Only the application context is kept, so an instance cached by Glide does not hold on to
        // the caller's context.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        float dx = 0;
        float dy = 0;
        Matrix m = null;
        float scale;
        // Cross-multiplied aspect test for an input relatively wider than the output. Example:
        // 200x100 into 100x100 gives 20000 > 10000, so scale = 100 / 100 = 1 and dx = (100 - 200)
        // * 0.5 = -50, cropping 50 px from each side.
        if ((toTransform.getWidth() * outHeight) > (toTransform.getHeight() * outWidth)) {
            m = new Matrix();
            scale = ((float) outHeight) / toTransform.getHeight();
            dx = (outWidth - toTransform.getWidth() * scale) * 0.5f;

        } else {
            m = new Matrix();
            scale = ((float) outWidth) / toTransform.getWidth();
            dy = (outHeight - toTransform.getHeight() * scale) * 0.5f;
        }
        m.setScale(scale, scale);
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        // The sharp copy must be taken before the blur, because rsBlur writes its result back into
        // toTransform.
        Bitmap src = toTransform.copy(Bitmap.Config.ARGB_8888,false);

        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas bc = new Canvas(result);
        Bitmap newBitmap = CommonUtils.rsBlur(context,toTransform,25);
        bc.drawBitmap(newBitmap, m, DEFAULT_PAINT);

        Rect r, d;
        // Same aspect test. For the 200x100 example, scale = 100 / 200 = 0.5, h = 50 and offH =
        // 25, so the whole source lands in rows 25 to 75 over the blur.
        if ((toTransform.getWidth() * outHeight) > (toTransform.getHeight() * outWidth)) {
            scale = (float) outWidth / toTransform.getWidth();
            float h = (toTransform.getHeight() * scale);
            int offH = (int) ((outHeight - h) * 0.5f);
            r = new Rect(0, 0, src.getWidth(), src.getHeight());
            d = new Rect(0, offH, outWidth, outHeight-offH);
        } else {
            scale = (float) outWidth / toTransform.getWidth();
            float w = (outHeight / scale);
            int offW = (int) ((src.getHeight() - w) * 0.5f);
            r = new Rect(0, offW, src.getWidth(), src.getHeight()-offW);
            d = new Rect(0, 0, outWidth, outHeight);
        }
        bc.drawBitmap(src, r, d, DEFAULT_PAINT);
        bc.setBitmap(null);

        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance is equal, matching the constant cache key and hashCode.
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

}
