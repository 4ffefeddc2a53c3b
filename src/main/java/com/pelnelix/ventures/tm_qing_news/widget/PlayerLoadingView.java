/*
 * Custom View drawing a 270-degree white arc that turns 10 degrees per frame while running.
 * start() sets the flag and invalidates, and each onDraw then schedules the next frame; stop()
 * only clears the flag, so the arc halts at its last angle after the frame already scheduled.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The list player's loading mark: an arc that turns while start() is in force.
 */
public class PlayerLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private float angle;

    public PlayerLoadingView(Context context) {
        this(context, null);
    }

    public PlayerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels; onDraw insets the oval by this width so the stroke stays inside the
        // view.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, angle, 270, false, paint);
        if (running) {
            // Kept within 0 to 359: 355 + 10 gives 5.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
