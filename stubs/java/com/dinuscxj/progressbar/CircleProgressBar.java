// Stand-in for CircleProgressBar (com.dinuscxj.progressbar): a progress bar drawn as a ring that
// fills clockwise with the progress.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    private final Paint mTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /**
     * The stroke width and colours are fixed here and no XML attributes are read. The library
     * takes these, and its drawing style, from its own attributes, and can also draw the progress
     * as text.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setIndeterminate(false);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mTrack.setStyle(Paint.Style.STROKE);
        mTrack.setStrokeWidth(stroke);
        mTrack.setColor(0x55ffffff);
        mArc.setStyle(Paint.Style.STROKE);
        mArc.setStrokeWidth(stroke);
        mArc.setColor(0xffffffff);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float half = mArc.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mOval, mTrack);
        float sweep = getMax() > 0 ? 360f * getProgress() / getMax() : 0;
        canvas.drawArc(mOval, -90, sweep, false, mArc);
    }
}
