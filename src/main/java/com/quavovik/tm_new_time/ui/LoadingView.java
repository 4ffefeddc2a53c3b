/*
 * Draws a square spinner: three rounded bars stacked at the top centre plus a circle, all rotated
 * about the view's centre. onMeasure fixes the square's side and the bar size. onDraw paints at
 * the current angle and posts runnable on the handler. runnable advances the angle and
 * invalidates, which calls onDraw again, so the loop keeps going while isRotate is true.
 */
package com.quavovik.tm_new_time.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.pelnelix.ventures.tools.TMDensity;

public class LoadingView extends View {

    private static final String TAG = LoadingView.class.getSimpleName();
    private int widthRect;
    private int heigheRect;
    private RectF rect;
    private int pos = 0;
    /**
     * Each entry is parsed with Color.parseColor on every draw; indexes 0 to 2 pair with the three
     * passes of the loop in onDraw.
     */
    private String[] color = {"#ff0000", "#00ff00", "#0000ff"};
    private int width;
    private int height;
    /**
     * Rotation in degrees, stepped by 6 and reset to 0 at 360, so with one step per 16 ms a full
     * turn takes 60 steps, about 960 ms.
     */
    private float degree;
    private Paint rectPaint;
    private boolean isRotate = true;
    /**
     * Made with the Looper of the thread that builds the view, so runnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Context mContext;


    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mContext = context;
    }

    private void init() {
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // When either axis is AT_MOST, the view takes a fixed 50 dip square; otherwise it takes
        // the smaller given side. For an exact 300 by 600: width 300, widthRect 25, heigheRect 75,
        // measured 300 by 300.
        if (wMode != MeasureSpec.AT_MOST && hMode != MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = Math.min(width, height);
        } else {
            width = TMDensity.dipToPx(mContext, 50);
            height = width;
        }
        widthRect = width / 12;
        heigheRect = widthRect * 3;
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built once from the first measured size and then reused; for width 300 and widthRect 25
        // it spans x 137 to 162 and y 0 to 75, a bar centred on the top edge.
        if (rect == null) {
            rect = new RectF((width - widthRect) / 2, 0, (width + widthRect) / 2, heigheRect);
        }
        // Rotates about the centre of the width by width square before any drawing, so the bar
        // sweeps round the middle.
        canvas.rotate(degree, width / 2, width / 2);
        // All three passes fill the same rect, one over another, with growing corner radii, in the
        // order of the color entries.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                rectPaint.setColor(Color.parseColor(color[0]));
                canvas.drawRoundRect(rect, 5, 5, rectPaint);
            } else if (i == 1) {
                rectPaint.setColor(Color.parseColor(color[1]));
                canvas.drawRoundRect(rect, 5, 50, rectPaint);
            } else if (i == 2) {
                rectPaint.setColor(Color.parseColor(color[2]));
                canvas.drawRoundRect(rect, 50, 50, rectPaint);
            }
        }
        // This circle takes whatever colour the loop left on the paint, the third entry of color.
        // It is centred on height / 2, which onMeasure sets on every measure pass.
        canvas.drawCircle(width / 2, height / 2, 20, rectPaint);
        // Each draw schedules the next tick 16 ms later, which sets the pace of the animation.
        if (isRotate) {
            handler.postDelayed(runnable, 16);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // invalidate then requests a fresh onDraw that uses the new angle.
            degree += 6;
            if (degree == 360) {
                degree = 0;
            }
            invalidate();
        }
    };
}
