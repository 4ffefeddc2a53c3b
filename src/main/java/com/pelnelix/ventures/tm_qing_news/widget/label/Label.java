/*
 * Draws a run of characters over a background drawable sized to the text plus padding, with outer
 * margins on both sides. getSize measures the run and sizes the drawable's bounds. For a
 * LabelDrawable it also copies the color, radius and stroke width into the drawable. draw paints
 * using those bounds, so getSize must run before draw, and setter changes take effect only at the
 * next getSize.
 */
package com.pelnelix.ventures.tm_qing_news.widget.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class Label extends ImageSpan {
    /**
     * Opaque black by default; used for the text and handed to a LabelDrawable.
     */
    private int color = 0xFF000000;
    private int radius;
    private int strokeWidth;
    private int paddingStart;
    private int paddingEnd;
    private int marginStart;
    private int marginEnd;

    public Label(Drawable drawable) {
        super(drawable);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setPadding(int start, int end) {
        this.paddingStart = start;
        this.paddingEnd = end;
    }

    public void setMargin(int start, int end) {
        this.marginStart = start;
        this.marginEnd = end;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Every character is taken as wide as this one glyph: a glyph width of 28 and a
        // three-character run give 84.
        int textSize = Math.round(paint.measureText("子"));
        int textWidth = textSize * (end - start);
        resetDrawable(paint, textWidth);
        // With padding 8 and 8 and margins 4 and 4, the 84 above yields 108, of which the drawable
        // spans 100.
        return paddingStart + textWidth + paddingEnd + marginStart + marginEnd;
    }

    private void resetDrawable(@NonNull Paint paint, int textWidth) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.bottom - fm.top);
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // Only right and bottom are written, so the background keeps the bounds' left and top and
        // is as tall as the font's top-to-bottom height.
        rect.right = paddingStart + textWidth + paddingEnd;
        rect.bottom = textHeight;
        if (drawable instanceof LabelDrawable) {
            LabelDrawable labelDrawable = (LabelDrawable) drawable;
            labelDrawable.setColor(color);
            labelDrawable.setRadius(radius);
            labelDrawable.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        // Shifting by marginStart leaves the start margin empty, and the later shift by
        // paddingStart puts the text inside the background.
        canvas.translate(x + marginStart, 0);
        Drawable drawable = getDrawable();
        drawable.draw(canvas);
        canvas.translate(paddingStart, 0);
        // The text takes the outline's color, or white on a LabelDrawable filled with the color.
        paint.setColor(strokeWidth == 0 && drawable instanceof LabelDrawable ? Color.WHITE : color);
        canvas.drawText(charSequence.subSequence(start, end).toString(), 0, y, paint);
        canvas.restore();
    }
}
