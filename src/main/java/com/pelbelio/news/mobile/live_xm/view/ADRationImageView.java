/*
 * A fixed-ratio image view that sizes itself from the screen instead of from its layout
 * constraints. When a positive ratio comes from XML or from setRatio, onMeasure forces the width
 * to half of a display dimension captured at construction and derives the height from it.
 * Otherwise measurement is left to the superclass. Orientation is tracked through configuration
 * changes and picks which display dimension is halved.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.pelbelio.news.mobile.live_xm.R;

public class ADRationImageView extends AppCompatImageView {
    private Paint paint;
    private DisplayMetrics metrics;
    private float ratio = 0.0f;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * This constructor skips init, so ratio starts at 0 and no display metrics are captured.
     */
    public ADRationImageView(Context context) {
        super(context);
    }

    public ADRationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ADRationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The context must be an Activity, because the cast fails otherwise. Metrics are read once
     * here and never refreshed.
     */
    private void init(Context context, AttributeSet attrs){
        metrics = new DisplayMetrics();
        Activity act = (Activity) context;
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ADRationImageView);
        ratio = ta.getFloat(R.styleable.ADRationImageView_biz_live_xm_video_ratio,0.f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: portrait, widthPixels 1080, ratio 1.5 gives width 540 and height 360, both
        // EXACTLY, so the parent's specs are ignored.
        if(ratio > 0.f) {
            int width = 0;
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = metrics.widthPixels/2;
            }else{
                width = metrics.heightPixels/2;
            }
            int height = (int) (width / ratio);

            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(ws, hs);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Zero or negative ratios are ignored. No layout is requested here, so the new ratio applies
     * at the next measure pass.
     */
    public void setRatio(float ratio){
        if(this.ratio != ratio){
            if(ratio > 0.f){
                this.ratio = ratio;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When a paint is present, draws the current size as "WxH" with its baseline 30 px from
        // the top.
        if(paint != null) {
            int h = getHeight();
            int w = getWidth();
            canvas.drawText( w + "x" + h, 0f, 30f, paint);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only this callback updates orientation, so until the first configuration change the view
        // measures as portrait.
        this.orientation = newConfig.orientation;
    }
}
