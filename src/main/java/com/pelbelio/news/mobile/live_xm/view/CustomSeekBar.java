/*
 * Draws an audio progress bar measured in whole seconds and lets the user drag its knob. The
 * player pushes the length with setMaxProgress, the played second with progress and the buffered
 * second with cacheProgress; progress and cacheProgress clamp to 0..max, and all three redraw.
 * While a finger is down, touches set the played second and progress calls are ignored, so the
 * player cannot pull the knob from under the finger. On release or cancel the listener gets the
 * chosen second.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelbelio.news.mobile.live_xm.util.ServerConfig;

import java.util.Locale;

/**
 * The audio player's progress bar, in whole seconds: the played part in the theme colour, the
 * buffered part lighter, a knob that can be dragged, and the time played and the length as
 * mm:ss at its two ends. Letting go of the knob tells the listener the second it was left at.
 */
public class CustomSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBarHeight = dp(2);
    private float mCacheBarHeight = dp(2);
    private int mMax;
    private int mProgress;
    private int mCache;
    private boolean mDragging;
    private ProgressListener mListener;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(sp(10));
    }

    public void setProgressBarHeight(float dp) {
        mBarHeight = dp(dp);
        invalidate();
    }

    public void setCacheProgressBarHeight(float dp) {
        mCacheBarHeight = dp(dp);
        invalidate();
    }

    public void setTextSize(float sp) {
        mPaint.setTextSize(sp(sp));
        invalidate();
    }

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    /** The length in seconds. */
    public void setMaxProgress(int max) {
        // A negative length becomes 0, which makes x put every position at the bar's left end and
        // makes onTouchEvent refuse touches. Progress set before a shorter length is not
        // re-clamped here; it changes on the next progress call or notifyUI.
        mMax = Math.max(0, max);
        invalidate();
    }

    /** The second played now (ignored while the knob is dragged). */
    public void progress(int progress) {
        if (!mDragging) {
            mProgress = clamp(progress);
            invalidate();
        }
    }

    /** The second buffered up to. */
    public void cacheProgress(int cache) {
        mCache = clamp(cache);
        invalidate();
    }

    /** Starts again from nothing played (a new length follows). */
    public void notifyUI() {
        // Leaves mMax alone, so the old length shows until setMaxProgress is called.
        mProgress = 0;
        mCache = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least 24 dp tall, or twice the text size if that is larger; e.g. 10 sp text at
        // density 3 is 30 px, and 60 px loses to 72 px, so the height is 72 px.
        int height = (int) Math.max(dp(24), mPaint.getTextSize() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String played = time(mProgress);
        String length = time(mMax);
        // Each time label gets a fixed slot as wide as "00:00" plus 8 dp, so the bar's ends do not
        // move as the digits change.
        float textWidth = mPaint.measureText("00:00") + dp(8);
        float left = textWidth;
        float right = getWidth() - textWidth;
        float cy = getHeight() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the text on cy: ascent is negative, so subtracting half of ascent plus descent
        // puts the baseline below cy by half the glyph height.
        float textY = cy - (fm.ascent + fm.descent) / 2;
        int theme = ServerConfig.getThemeColor(getContext());

        mPaint.setColor(Color.GRAY);
        canvas.drawText(played, 0, textY, mPaint);
        canvas.drawText(length, right + dp(8), textY, mPaint);

        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(left, cy - mBarHeight / 2, right, cy + mBarHeight / 2, mPaint);
        // The buffered part is the theme colour at alpha 0x88, about half opaque. It is drawn
        // before the played part, so the played part covers it where they overlap.
        mPaint.setColor(Color.argb(0x88, Color.red(theme), Color.green(theme), Color.blue(theme)));
        canvas.drawRect(left, cy - mCacheBarHeight / 2, x(mCache, left, right), cy + mCacheBarHeight / 2, mPaint);
        mPaint.setColor(theme);
        float knob = x(mProgress, left, right);
        canvas.drawRect(left, cy - mBarHeight / 2, knob, cy + mBarHeight / 2, mPaint);
        canvas.drawCircle(knob, cy, dp(6), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no length there is nothing to seek to, so the touch is not consumed and goes to the
        // parent.
        if (mMax <= 0) {
            return false;
        }
        float textWidth = mPaint.measureText("00:00") + dp(8);
        float width = getWidth() - 2 * textWidth;
        if (width > 0) {
            // Maps the finger's x inside the bar to a second; e.g. the bar's middle with a
            // 240-second length gives 120, and positions over the labels clamp to 0 or max. The
            // width check avoids dividing by zero on a view too narrow for both labels.
            mProgress = clamp(Math.round((event.getX() - textWidth) / width * mMax));
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                // Keeps a scrolling parent from taking the drag over as a scroll once the finger
                // moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // Only the end of the touch reports, so a drag seeks once rather than on every move; a
            // cancel also reports, with the last position.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mListener != null) {
                    mListener.onProgress(mProgress);
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private float x(int second, float left, float right) {
        // Linear map from second to pixel, e.g. left 100, right 500 and second 60 of 240 give 200.
        // The mMax check avoids dividing by zero.
        return mMax <= 0 ? left : left + (right - left) * second / mMax;
    }

    private int clamp(int second) {
        return Math.max(0, Math.min(second, mMax));
    }

    private static String time(int seconds) {
        // Writes mm:ss without wrapping minutes into hours, e.g. 125 gives 02:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
