/*
 * Draws a circular progress indicator with centred text. It paints a disc in the second colour,
 * then an inner hole disc that leaves a ring mStrokeWidth wide, then a round-capped arc in the
 * progress colour over that ring, then the label. Each constructor sets defaults, and init then
 * overrides them from XML attributes when any are given. One Paint is shared by every drawing
 * step, so each step resets and reconfigures it. The setters store a value and call invalidate.
 */
package me.bravanex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class CircleProgress extends View {

    private int mTextSize;
    private int mTextColor;
    private int mProgressColor;
    private int mSecondProgressColor;
    private int mHoleColor;
    private int mStrokeWidth;
    /**
     * When true, the arc grows counterclockwise from 12 o'clock instead of clockwise.
     */
    private boolean mIsReverse;
    /**
     * One of NORMAL, BOLD or ITALIC; any other value leaves the default typeface.
     */
    private int mTextStyle;

    private static final int NORMAL = 0;
    private static final int BOLD = 1;
    private static final int ITALIC = 2;

    private Paint mPaint;
    /**
     * Distance from the circle centre down to the baseline that centres the text vertically; it
     * depends on mTextSize.
     */
    private float mOffsetBaseLine;
    /**
     * When null or empty, no text is drawn; without XML attributes it starts as null.
     */
    private String mProgressText;
    /**
     * Fraction of a full turn, so 0.25 is a quarter ring; 0 or less draws no arc.
     */
    private float mProgress;

    public CircleProgress(Context context) {
        super(context);
        mTextSize = 20;
        mTextColor = 0xFF333333;
        mProgressColor = 0xFFF7622E;
        mSecondProgressColor = 0xFFFBE1D6;
        mHoleColor = 0xFFFFFFFF;
        mStrokeWidth = 20;
        mTextStyle = NORMAL;
        init(context, null);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTextSize = 20;
        mTextColor = 0xFF333333;
        mProgressColor = 0xFFF7622E;
        mSecondProgressColor = 0xFFFBE1D6;
        mHoleColor = 0xFFFFFFFF;
        mStrokeWidth = 20;
        mTextStyle = NORMAL;
        init(context, attrs);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = 20;
        mTextColor = 0xFF333333;
        mProgressColor = 0xFFF7622E;
        mSecondProgressColor = 0xFFFBE1D6;
        mHoleColor = 0xFFFFFFFF;
        mStrokeWidth = 20;
        mTextStyle = NORMAL;
        init(context, attrs);
    }

    private void init(Context ctx, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CircleProgress);

            mTextSize = ta.getDimensionPixelSize(
                    R.styleable.CircleProgress_circle_progress_text_size, 20);
            mTextColor = ta.getColor(
                    R.styleable.CircleProgress_circle_progress_text_color, 0xFF333333);
            mProgressColor = ta.getColor(
                    R.styleable.CircleProgress_circle_progress_color, 0xFFF7622E);
            mSecondProgressColor = ta.getColor(
                    R.styleable.CircleProgress_circle_progress_second_color, 0xFFFBE1D6);
            mHoleColor = ta.getColor(
                    R.styleable.CircleProgress_circle_progress_hole_color, 0xFFFFFFFF);
            mStrokeWidth = ta.getDimensionPixelSize(
                    R.styleable.CircleProgress_circle_progress_stroke_width, 20);
            mIsReverse = ta.getBoolean(
                    R.styleable.CircleProgress_circle_progress_is_reverse, false);
            mTextStyle = ta.getInt(
                    R.styleable.CircleProgress_circle_progress_text_style, NORMAL);
            mProgress = ta.getFloat(R.styleable.CircleProgress_circle_progress_progress, 0.0f);

            // Label from the XML progress as a two-decimal percentage, so 0.4567 gives "45.67%".
            mProgressText = String.format(Locale.CHINESE, "%.2f%%", mProgress * 100);
            ta.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        setTextStyle();
        // The baseline offset needs the text size already read from the attributes.
        calculateSize();
    }

    private void calculateSize() {
        mPaint.setTextSize(mTextSize);
        // Ascent is negative. With ascent -16 and descent 4, the offset is 20 / 2 - 4 = 6, so a
        // baseline at oy + 6 spans the text from oy - 10 to oy + 10.
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // 文字垂直居中时基线相对圆心的偏移
        mOffsetBaseLine = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
    }

    public void setProgress(float progress) {
        // A null text hides the label; setProgressText keeps a percentage label instead.
        setProgress(progress, null);
    }

    public void setProgress(float progress, String progressText) {
        mProgress = progress;
        mProgressText = progressText;
        invalidate();
    }

    public void setProgressText(float progress) {
        String txt = String.format(Locale.CHINESE, "%.2f%%", progress * 100);
        setProgress(progress, txt);
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        // Recomputed because the baseline offset depends on the text size.
        calculateSize();
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
        invalidate();
    }

    public void setSecondProgressColor(int secondProgressColor) {
        mSecondProgressColor = secondProgressColor;
        invalidate();
    }

    public void setHoleColor(int holeColor) {
        mHoleColor = holeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre of the padded content area. For a 200 by 100 view with no padding, ox = 100, oy =
        // 50 and radius = min(200, 100) / 2 - 2 = 48.
        float ox = getPaddingStart() + (getWidth() - getPaddingStart() - getPaddingEnd()) / 2.0f;
        float oy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        float radius = Math.min(getWidth() - getPaddingStart() - getPaddingEnd(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
        radius -= 2;

        // Each step paints over the previous one, so the hole must follow the full disc, and the
        // arc and text come last.
        drawSecond(canvas, ox, oy, radius);
        drawHole(canvas, ox, oy, radius);
        drawProgress(canvas, ox, oy, radius);
        drawText(canvas, ox, oy);
    }

    private void drawSecond(Canvas canvas, float ox, float oy, float radius) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSecondProgressColor);
        canvas.drawCircle(ox, oy, radius, mPaint);
    }

    private void drawHole(Canvas canvas, float ox, float oy, float radius) {
        float r = radius - mStrokeWidth;
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mHoleColor);
        canvas.drawCircle(ox, oy, r, mPaint);
    }

    private void drawProgress(Canvas canvas, float ox, float oy, float radius) {
        if (mProgress <= 0) {
            return;
        }

        // A stroke is centred on its path, so this radius makes the arc cover exactly the ring
        // between the hole and the outer edge.
        float r = radius - mStrokeWidth / 2.0f;
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mProgressColor);

        // Progress 0.25 gives a 90-degree sweep from -90, which is 12 o'clock, running clockwise
        // to 3 o'clock.
        float sweepAngle = mProgress * 360.0f;

        if (mIsReverse) {
            canvas.save();
            // Rotating back by the sweep makes the arc end at 12 o'clock, so 0.25 covers 9 to 12
            // o'clock.
            canvas.rotate(-sweepAngle, ox, oy);
            canvas.drawArc(ox - r, oy - r, ox + r, oy + r, -90, sweepAngle, false, mPaint);
            canvas.restore();
        } else {
            canvas.drawArc(ox - r, oy - r, ox + r, oy + r, -90, sweepAngle, false, mPaint);
        }
    }

    private void drawText(Canvas canvas, float ox, float oy) {
        if (TextUtils.isEmpty(mProgressText)) {
            return;
        }

        // reset also clears the typeface, so the style is applied again below.
        mPaint.reset();
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        setTextStyle();
        mPaint.setAntiAlias(true);
        // Starting half the measured width left of centre centres the text horizontally.
        float sx = ox - mPaint.measureText(mProgressText) / 2;
        canvas.drawText(mProgressText, sx, oy + mOffsetBaseLine, mPaint);
    }

    private void setTextStyle() {
        switch (mTextStyle) {
            case NORMAL:
                break;
            case BOLD:
                mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            case ITALIC:
                mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                break;
        }
    }

}
