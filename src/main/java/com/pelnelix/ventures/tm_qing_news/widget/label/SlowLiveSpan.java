/*
 * Replaces text with a small rounded badge for one of three live states, read from string
 * resources, in 10dp text centred on the badge. getSize picks the state by searching the span's
 * text. Through getTopWidth it caches the badge width, the offsets between font metrics and glyph
 * bounds, and the small-text metrics. draw relies on those values, so getSize must run first; for
 * the ongoing state, draw adds three rising bars before the text.
 */
package com.pelnelix.ventures.tm_qing_news.widget.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;

public class SlowLiveSpan extends ReplacementSpan {
    private int bgColor;
    private int textColor;
    private String liveState1;
    private String liveState2;
    private String liveState3;
    private Paint.FontMetricsInt mFontMetricsInt = new Paint.FontMetricsInt();
    private Rect mRect = new Rect();
    private int mTopWidth;
    private int mPaddingH = 10;
    private float mOffsetTop, mOffsetBottom;
    private Context context;
    private float textSmallHeight;
    private float descent;

    public SlowLiveSpan(int bg, int textcolor, Context context) {
        this.bgColor = bg;
        this.textColor = textcolor;
        this.context = context;
        liveState1 = context.getResources().getString(R.string.tm_qing_news_live_state_before);
        liveState2 = context.getResources().getString(R.string.tm_qing_news_live_state_now);
        liveState3 = context.getResources().getString(R.string.tm_qing_news_live_state_after);
    }

    private int getTopWidth(@NonNull Paint paint, String laebl) {
        // Measures only once: whichever label comes first fixes the width and metrics for every
        // later call, unless its width measured zero.
        if (mTopWidth == 0) {
            paint.getTextBounds(laebl, 0, laebl.length(), mRect);
            paint.getFontMetricsInt(mFontMetricsInt);
            //文字居中偏移值 mFontMetricsInt.bottom - mFontMetricsInt.top和rect.height()高度是大致相等的
            mOffsetTop = mFontMetricsInt.top - mRect.top;
            mOffsetBottom = mFontMetricsInt.bottom - mRect.bottom;
            //字体大小和行距计算
            float tempSize = paint.getTextSize();
            // Width and small-text metrics are taken at 10dp, the size draw uses, and the caller's
            // size is put back afterwards.
            paint.setTextSize(CommonUtils.dip2px(context, 10));
            mTopWidth = (int) paint.measureText(laebl);
            paint.getFontMetricsInt(mFontMetricsInt);
            textSmallHeight = mFontMetricsInt.descent - mFontMetricsInt.ascent;
            descent = mFontMetricsInt.descent;
            paint.setTextSize(tempSize);
        }
        return mTopWidth;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        String msg = text.toString();
        // The ongoing state is checked first, then ended, and any other text counts as not
        // started. Each adds 10 pixels per label character, so a 3-character label 30 wide gives
        // 60.
        if (msg.contains(liveState2)) {
            return getTopWidth(paint, liveState2) + liveState2.length() * mPaddingH;
        } else {
            if (msg.contains(liveState3)) {
                return getTopWidth(paint, liveState3) + liveState3.length() * mPaddingH;
            } else {
                return getTopWidth(paint, liveState1) + liveState1.length() * mPaddingH;
            }
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        int padding = 3;
        String msg = text.toString();
        int colorTemp = paint.getColor();
        // The caller's color is saved here and restored after drawing, so later use of this paint
        // keeps its color.
        paint.setColor(bgColor);
        //画背景
        canvas.drawRoundRect(new RectF(x, top - mOffsetTop, x + mTopWidth + 2 * mPaddingH + 17, bottom - mOffsetBottom), CommonUtils.dip2px(context, 2), CommonUtils.dip2px(context, 2), paint);
        //画字体
        paint.setTextSize(CommonUtils.dip2px(context, 10));
        paint.setColor(textColor);
        // Centres the 10dp text in the badge, which runs from top - mOffsetTop to bottom -
        // mOffsetBottom. With those at 5 and 44, a small-text height of 27 and a descent of 6, (39
        // - 27) / 2 + 6 = 12, so the baseline lands at 44 - 12 = 32.
        float baseLine = (bottom - mOffsetBottom - top + mOffsetTop - textSmallHeight) / 2 + descent;
        baseLine = bottom - mOffsetBottom - baseLine;
        if (msg.contains(liveState2)) {
            //画竖线
            canvas.drawRect(x + 7, baseLine - 7, x + 9, baseLine + 2, paint);
            canvas.drawRect(x + 15, baseLine - 12, x + 17, baseLine + 2, paint);
            canvas.drawRect(x + 23, baseLine - 17, x + 25, baseLine + 2, paint);
        } else
            padding = 2;
        canvas.drawText(text, start, end, x + padding * mPaddingH, baseLine, paint);
        paint.setColor(colorTemp);
        canvas.restore();
    }


}
