/*
 * Glide transformation that cuts a bitmap into a centred circle using Glide's circleCrop. The
 * fixed ID drives equals, hashCode and the disk cache key, so all instances count as one
 * transformation for caching.
 */
package com.ixnevex.fc.android.elive.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide transformation that crops the image to a centred circle (heads in the live room).
 */
public class CropCircleTransformation extends BitmapTransformation {

    /**
     * Changing this string changes the cache keys, so earlier cached results are no longer reused.
     */
    private static final String ID = "com.ixnevex.fc.android.elive.view.CropCircleTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal, so Glide's memory cache reuses a circle crop made by any of
        // them.
        return o instanceof CropCircleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Disk-cache results are keyed on the ID bytes, together with the source key Glide adds.
        messageDigest.update(ID_BYTES);
    }
}
