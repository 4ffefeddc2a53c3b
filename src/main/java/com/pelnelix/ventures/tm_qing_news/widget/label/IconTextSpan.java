/*
 * Replaces a span of text with a rounded, coloured box holding a short white label, measured and
 * drawn by the text layout. The constructor turns fixed dp and sp sizes into pixels once. getSize
 * reports the box width plus the gap, so the title text that follows starts after the gap. draw
 * paints the box centred between the line's top and bottom, then the label centred inside it.
 */
package com.pelnelix.ventures.tm_qing_news.widget.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.style.ReplacementSpan;

/**
 * A small label before a title (置顶, 专题 …): its text in white on a rounded box of its colour,
 * smaller than the title and set off from it by a gap.
 */
public class IconTextSpan extends ReplacementSpan {
    private final int bgColor;
    private final String text;
    private final float textSize;
    private final float padding;
    private final float gap;
    private final float radius;

    public IconTextSpan(Context context, int bgColor, String text) {
        this.bgColor = bgColor;
        this.text = text;
        float density = context.getResources().getDisplayMetrics().density;
        // Scaled density makes the label follow the user's font-size setting, while padding, gap
        // and radius use plain density.
        this.textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;
        this.padding = 3 * density;
        this.gap = 4 * density;
        this.radius = 2 * density;
    }

    private float boxWidth() {
        Paint p = new Paint();
        p.setTextSize(textSize);
        // Measured with a fresh Paint at the label size rather than the title's paint, so the
        // width does not depend on the surrounding text; at density 2 a label 20 px wide gives 20
        // + 2·6 = 32 px.
        return p.measureText(text) + 2 * padding;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence t, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left untouched, so the line height still comes from the title text.
        return (int) (boxWidth() + gap);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence t, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(bgColor);
        float height = textSize + 2 * padding;
        float boxTop = (top + bottom - height) / 2f;
        canvas.drawRoundRect(new RectF(x, boxTop, x + boxWidth(), boxTop + height), radius, radius, p);
        p.setColor(Color.WHITE);
        p.setTextSize(textSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        float baseline = boxTop + height / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, x + padding, baseline, p);
    }
}
