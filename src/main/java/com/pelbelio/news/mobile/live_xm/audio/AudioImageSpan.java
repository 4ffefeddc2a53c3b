/*
 * An ImageSpan that draws its icon centred vertically on the text line instead of resting on the
 * baseline.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * An icon in front of a title, centred on the text line.
 */
public class AudioImageSpan extends ImageSpan {

    public AudioImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text's vertical middle is ((y + descent) + (y + ascent)) / 2; half the icon's height
        // is subtracted from it. Example: baseline 100, ascent -30, descent 8 gives a middle of
        // 89. A 20-pixel-high icon then starts at 79 and ends at 99.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
        // Saving and restoring the canvas keeps the translation from shifting whatever is drawn
        // after the span.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
