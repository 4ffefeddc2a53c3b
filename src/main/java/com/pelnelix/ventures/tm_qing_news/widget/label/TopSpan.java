/*
 * Replaces text with a small rounded badge in 10dp text, for pinned items, live states, dates and
 * times. getSize chooses a sample label from the span's text and passes it to getTopWidth. That
 * method caches the badge width, the offsets between font metrics and glyph bounds, and the
 * small-text metrics. draw uses those cached values, so getSize must run first.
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

public class TopSpan extends ReplacementSpan {
    private int bgColor;
    private int textColor;
    private Paint.FontMetricsInt mFontMetricsInt = new Paint.FontMetricsInt();
    private Rect mRect = new Rect();
    private int mTopWidth;
    private int mPaddingH = 10;
    private float mOffsetTop, mOffsetBottom;
    private Context context;
    private float textSmallHeight;
    private float descent;

    public TopSpan(Context context, int bg, int textColor) {
        this.bgColor = bg;
        this.textColor = textColor;
        this.context = context;
    }

    private int getTopWidth(@NonNull Paint paint, String label) {
        // Only the first call measures, so the first sample label chosen fixes the width and
        // metrics for every later call, unless its width measured zero.
        if (mTopWidth == 0) {
            paint.getTextBounds(label, 0, label.length(), mRect);
            paint.getFontMetricsInt(mFontMetricsInt);
            //文字居中偏移值 mFontMetricsInt.bottom - mFontMetricsInt.top和rect.height()高度是大致相等的
            mOffsetTop = mFontMetricsInt.top - mRect.top;
            mOffsetBottom = mFontMetricsInt.bottom - mRect.bottom;
            //字体大小和行距计算
            float tempSize = paint.getTextSize();
            // Measuring at 10dp matches the size draw sets; the caller's text size is restored so
            // its own text is unaffected.
            paint.setTextSize(CommonUtils.dip2px(context, 10));
            mTopWidth = (int) paint.measureText(label);
            paint.getFontMetricsInt(mFontMetricsInt);
            textSmallHeight = mFontMetricsInt.descent - mFontMetricsInt.ascent;
            descent = mFontMetricsInt.descent;
            paint.setTextSize(tempSize);
        }
        return mTopWidth;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Every branch but the last needs the text to lack 置顶, and branches are tried in order, so
        // text matching several takes the first.
        String msg = text.toString();
        // Unpinned text with 今天, 明天 or 后天 plus a time takes this branch.
        if (!msg.contains("置顶") && (msg.contains("今天") || msg.contains("明天") || msg.contains("后天")) && msg.contains(":") && msg.length() > 7) {
            return getTopWidth(paint, "今天18:50") + mPaddingH * 3 + 10;
        } else if (!msg.contains("置顶") && msg.contains(context.getResources().getString(R.string.tm_qing_news_live_state_now))) { //直播中
            return getTopWidth(paint, "·" + context.getResources().getString(R.string.tm_qing_news_live_state_now)) + mPaddingH * 3;
        } else if (!msg.contains("置顶") && text.length() > 15 && msg.contains("-") && msg.contains(":")) { //日期
            return getTopWidth(paint, "2020-09-15 09:52:12") + mPaddingH * 3;
        } else if (!msg.contains("置顶") && msg.contains(context.getResources().getString(R.string.tm_qing_news_live_state_after))) { //已结束
            return getTopWidth(paint, context.getResources().getString(R.string.tm_qing_news_live_state_after)) + mPaddingH * 3;
        } else {
            // Pinned or unmatched text is sized from 置顶 plus 30 pixels of room, against 40 for the
            // day-and-time branch and 30 for the others.
            return getTopWidth(paint, "置顶") + mPaddingH * 2 + 10;
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        int colorTemp = paint.getColor();
        paint.setColor(bgColor);
        //画背景
        canvas.drawRoundRect(new RectF(x, top - mOffsetTop, x + mTopWidth + 2 * mPaddingH, bottom - mOffsetBottom), CommonUtils.dip2px(context, 2), CommonUtils.dip2px(context, 2), paint);
        //画字体
        paint.setTextSize(CommonUtils.dip2px(context, 10));
        paint.setColor(textColor);
        // Centres the 10dp text in the badge, whose edges sit at top - mOffsetTop and bottom -
        // mOffsetBottom. Half the spare height plus the descent is measured up from the badge
        // bottom to find the baseline.
        float baseLine = (bottom - mOffsetBottom - top + mOffsetTop - textSmallHeight) / 2 + descent;
        baseLine = bottom - mOffsetBottom - baseLine;
        // The text starts mPaddingH in, matching the mPaddingH the background adds on each side of
        // mTopWidth.
        canvas.drawText(text, start, end, x + mPaddingH, baseLine, paint);
        paint.setColor(colorTemp);
        canvas.restore();
    }


}
