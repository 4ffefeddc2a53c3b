/*
 * Paints a rounded rectangle in one color within the drawable's bounds. It is filled when the
 * stroke width is zero and outlined otherwise. The setters only store values, and draw applies
 * them to the single reused Paint on each call, combining the color's own alpha with the alpha
 * given through setAlpha.
 */
package com.pelnelix.ventures.tm_qing_news.widget.label;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LabelDrawable extends Drawable {
    private int strokeWidth = 0;
    private int color = 0xFF000000;
    private int radius;
    private int alpha = 0xFF;
    private Paint paint = new Paint();
    private RectF rectf = new RectF(0, 0, 0, 0);

    public LabelDrawable() {
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (strokeWidth == 0) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        paint.setColor(color);
        // Scales the color's alpha by the drawable alpha: color alpha 128 with setAlpha(128) gives
        // 128*128/255 = 64.
        paint.setAlpha((color >>> 24) * alpha / 255);
        // The rectangle is inset by the stroke width from the origin and from the bounds' right
        // and bottom edges. It therefore treats those edges as width and height, with left and top
        // at zero.
        rectf.set(strokeWidth, strokeWidth, getBounds().right - strokeWidth, getBounds().bottom - strokeWidth);
        canvas.drawRoundRect(rectf, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
