/*
 * Draws two coloured balls on opposite sides of a circle and keeps turning them by re-posting a
 * tick from every draw. Each tick adds 6 degrees and invalidates the view, so one turn takes 60
 * ticks of 16ms, about 0.96 seconds. Detaching from the window removes the pending tick, which
 * ends the loop.
 */
package com.quavovik.tm_new_time.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.pelnelix.ventures.tools.TMDensity;

/**
 * The H5 pages' loading indicator: two balls of different colours turning around the centre, one
 * turn a second, while the view is attached.
 */
public class TwoBallRotationProgressBar extends View {

    private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Preferred width and height, 40dp converted to pixels.
     */
    private final int size;
    private float degree;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            degree = (degree + 6) % 360;
            invalidate();
        }
    };

    public TwoBallRotationProgressBar(Context context) {
        super(context);
        size = TMDensity.dipToPx(context, 40);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // In a 120px view, cx is 60, the radius is 15 and the orbit is 45, so each ball's outer
        // edge just reaches the view's edge.
        float radius = Math.min(cx, cy) / 4;
        float orbit = Math.min(cx, cy) - radius;
        for (int i = 0; i < COLORS.length; i++) {
            double angle = Math.toRadians(degree + 180 * i);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx + orbit * (float) Math.cos(angle), cy + orbit * (float) Math.sin(angle), radius, paint);
        }
        // Removing the tick before posting keeps extra draws from queueing more than one tick.
        removeCallbacks(tick);
        postDelayed(tick, 16);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
