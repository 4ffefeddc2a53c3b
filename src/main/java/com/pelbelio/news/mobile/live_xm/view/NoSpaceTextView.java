/*
 * Shrinks a TextView to its glyphs. onMeasure cuts the measured height by the font's top and
 * bottom padding plus a further amount chosen from the text's characters. onDraw then scrolls the
 * content by half the cut so the text stays centred. Both heights are cached and recomputed only
 * after the text changes.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 主要解决中文时textView的拖底产生距离的问题
 */
public class NoSpaceTextView extends AppCompatTextView {
    private int retHeight = 0;
    private int originHeight = 0;
    private String lastText = null;

    public NoSpaceTextView(Context context) {
        super(context);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the XML-inflation constructor adds vertical centring and turns off font padding;
        // the others keep TextView defaults.
        int flag = getGravity() | Gravity.CENTER_VERTICAL;
        setGravity(flag);

        setIncludeFontPadding(false);
    }

    public NoSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        if (fm != null) {
            // With originHeight 60 and retHeight 44 the content is scrolled by 8 px.
            if (getScrollY() != (originHeight - retHeight) / 2) {
                setScrollY((originHeight - retHeight) / 2);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Paint.FontMetrics fm = getPaint().getFontMetrics();

        // New text clears the cache; a change of size or font with the same text keeps the old
        // heights.
        if (lastText != null && !lastText.equals(getText().toString())) {
            originHeight = 0;
            retHeight = 0;
        }
        lastText = getText().toString();

        if (fm != null) {
            int padding = (int) Math.abs(fm.top - fm.ascent) + (int) Math.abs(fm.bottom - fm.descent);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (originHeight == 0) {
                originHeight = height;
            }
            if (retHeight == 0) {
                // The character class also admits '|', so text made of digits, dots and bars
                // counts as numeric and drops the space below the baseline.
                if (getText().toString().matches("^[0-9|.]+$")) {
                    retHeight = height - padding - (int) descToBaselineDistance(getPaint());
                } else if (getText().toString().contains("g") || getText().toString().contains("y") || getText().toString().contains("p") || getText().toString().contains("j")) {
                    retHeight = height - padding;
                } else {
                    // Any other text loses a tenth of its size, for example 4 px for 40 px text.
                    retHeight = height - padding - (int) (getTextSize() * 0.1);
                }
            }
            setMeasuredDimension(width, retHeight);
        }

    }

    private float getBaseline(Paint p) {
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float baseline = Math.abs((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
        return baseline;
    }

    private float destToMidDistance(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float dist = Math.abs((fontMetrics.descent - fontMetrics.ascent) / 2);
        return dist;
    }

    private float descToBaselineDistance(Paint paint) {
        // With ascent -40 and descent 10, half the height is 25 and getBaseline gives |25 - 10| =
        // 15, so this returns 10, the descent itself.
        float dist = Math.abs(destToMidDistance(paint) - getBaseline(paint));
        return dist;
    }
}
