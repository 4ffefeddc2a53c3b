package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * One line of text running from the right edge of the screen to the left, over and over, while
 * startScroll is in force.
 */
public class TmMarqueeView extends AppCompatTextView {
    private static final float STEP = 2f;
    private float textWidth;
    private float screenWidth;
    private float x;
    private boolean running;

    public TmMarqueeView(Context context) {
        super(context);
    }

    public TmMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures the text and the screen; the text starts at the right edge. */
    public void init(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        textWidth = getPaint().measureText(getText().toString());
        x = screenWidth;
    }

    public void startScroll() {
        running = true;
        invalidate();
    }

    public void stopScroll() {
        running = false;
    }

    public boolean isScrolling() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f - (getPaint().descent() + getPaint().ascent()) / 2f;
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(getText().toString(), x, y, getPaint());
        if (running) {
            x -= STEP;
            if (x < -textWidth) {
                x = screenWidth;
            }
            postInvalidateOnAnimation();
        }
    }
}
