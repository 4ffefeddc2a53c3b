/*
 * A Glide bitmap transformation that fills the output with a blurred, center-cropped copy of the
 * source, then draws the sharp source over it. The sharp layer is scaled to the output width: a
 * wider source is letterboxed top and bottom, and a taller one is cropped to a centered band. An
 * unblurred copy is taken first because the RenderScript blur overwrites the pixels of the bitmap
 * it is given.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * @Desc 图片高斯模糊
 */

public class BlurTransformation extends BitmapTransformation {
    private final Context context;
    /**
     * Bitmap filtering smooths the scaled draws; the paint is static and shared by every draw.
     */
    private static final Paint DEFAULT_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    public BlurTransformation(Context context) {
        this.context=context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {


        Matrix matrix = new Matrix();
        float scale;
        float dx = 0F, dy = 0F;
        //记录放大的倍数
        if (toTransform.getWidth() * outHeight > outWidth * toTransform.getHeight()) {
            scale = (float) outHeight / (float) toTransform.getHeight();
            dx = (outWidth - toTransform.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) outWidth / (float) toTransform.getWidth();
            dy = (outHeight - toTransform.getHeight() * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        //dx dy应该为整数，如果在Android上模糊的图片看起来像素较大的话可以考虑精确一下结果
        Bitmap newBm = toTransform.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        //图片模糊处理
        toTransform = rsBlur(context, toTransform, 25/*15～25*/);
        canvas.drawBitmap(toTransform, matrix, DEFAULT_PAINT);
        //原图叠加
        Rect srcRect = new Rect(0, 0, newBm.getWidth(), newBm.getHeight());
        Rect desRect;
        // Example, wider source: 200x100 into 100x100 gives scale 0.5, l = 50 and i = 25, so the
        // sharp image lands in rows 25 to 75. Taller source: 100x200 gives scale 1, l = 100 and i
        // = 50, so source rows 50 to 150 fill the output.
        if (toTransform.getWidth() * outHeight > outWidth * toTransform.getHeight()) {
            scale = (float) outWidth / (float) toTransform.getWidth();
            float l = toTransform.getHeight() * scale;
            int i = (int) ((outHeight - l) * 0.5f);
            desRect = new Rect(0, i, outWidth, outHeight - i);
        } else {
            scale = (float) outWidth / (float) toTransform.getWidth();
            float l = outHeight / scale;
            int i = (int) ((newBm.getHeight() - l) * 0.5f);
            srcRect = new Rect(0, i, newBm.getWidth(), newBm.getHeight() - i);
            desRect = new Rect(0, 0, outWidth, outHeight);
        }
        canvas.drawBitmap(newBm, srcRect, desRect, DEFAULT_PAINT);
        // Detaches the canvas from result before the bitmap is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    /**
     * 使用RenderScript模糊图片
     *
     * @param context 上下文
     * @param bitmap  需要模糊的图片
     * @param radius  模糊值
     * @return 模糊处理后的图片
     */
    private static Bitmap rsBlur(Context context, Bitmap bitmap, int radius) {

        // A RenderScript context is created per call and destroyed before returning. Output uses
        // the input's type, so the copy back into bitmap matches its size and format.
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(input);
        blurScript.setRadius(radius);
        blurScript.forEach(output);
        output.copyTo(bitmap);
        rs.destroy();
        return bitmap;

    }
}
