/*
 * A Glide transformation that centre-crops to the target size and then rounds all corners. The
 * radius, converted from dp at construction, is its only state, so equals, hashCode and the disk
 * cache key all come from it. Two instances with the same radius therefore share cached results.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the picture to the view and rounds its corners by a radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // Multiplies dp by density and rounds: 8 dp at density 3.0 gives 24.5, stored as 24 px.
        this.radius = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Crops first so the corners are rounded at the final size.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius).getBytes(Charset.forName("UTF-8")));
    }
}
