/*
 * Glide bitmap transformation. It center-crops the image to the requested size, then paints it
 * through a shader onto a pooled bitmap as a rounded rectangle. Glide caches transformed results,
 * so equals, hashCode and updateDiskCacheKey all depend on the radius. Two instances with the same
 * radius count as the same transformation.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆角：先居中裁剪，再按 dp 圆角绘制
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.pelnelix.ventures.usercenter.utils.GlideRoundTransform";

    private final float radius;

    public GlideRoundTransform(Context context, int dp) {
        // Radius is stored in pixels, computed from the system display density: 4dp at density 2
        // gives 8.0.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP on both axes. The shader draws the cropped bitmap at its own size, and the round
        // rect below covers exactly that area.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // A radius of 8.0 adds 80 to the ID hash. Radii that differ by less than 0.1 can share a
        // hash; equals then tells them apart.
        return ID.hashCode() + (int) (radius * 10);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text is ID followed by the float, e.g. ID + "8.0", so the disk cache keeps a
        // separate entry per radius.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
