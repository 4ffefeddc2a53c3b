/*
 * Draws a barcode scanner viewfinder on top of the journeyapps ViewfinderView. It shows a dimmed
 * mask outside the framing rectangle, thick L-shaped marks at its four corners and a gradient line
 * sweeping top to bottom. A ValueAnimator started in the constructor writes the sweep fraction
 * into percent and requests a redraw of the frame area. onDraw reads that fraction to place the
 * line, and the animator runs until the view leaves its window.
 */
package com.pelnelix.ventures.qrcode.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.journeyapps.barcodescanner.ViewfinderView;

public class XViewfinderView extends ViewfinderView {

    //直线宽度
    private static final int LINE_WIDTH = 70;
    //直线高度
    private static final int LINE_HEIGHT = 20;
    //渐变效果
    private LinearGradient linearGradient;
    //渐变百分比
    private float percent;
    //扫描值
    private ValueAnimator animator;

    public XViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs 0 to 1 over 4 seconds and restarts from 0 forever; the accelerate-decelerate
        // interpolator slows the line near the top and bottom edges.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            percent = (Float) animation.getAnimatedValue();
            if (framingRect != null) {
                // Limits each redraw to the frame plus a POINT_SIZE margin instead of the whole
                // view; postInvalidate may be called from any thread.
                postInvalidate(framingRect.left - POINT_SIZE, framingRect.top - POINT_SIZE, framingRect.right + POINT_SIZE, framingRect.bottom + POINT_SIZE);
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // refreshSizes from the base class fills framingRect and previewFramingRect; if either is
        // still null nothing is drawn this frame.
        refreshSizes();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        Rect frame = framingRect;

        int width = getWidth();
        int height = getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setShader(null);
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands above, left, right and below cover everything outside the frame; the +1 on
        // right and bottom leaves the frame's last column and row unmasked.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setColor(laserColor);
        //绘制左上角
        canvas.drawRect(frame.left - 1, frame.top - 1, frame.left - 1 + LINE_WIDTH, frame.top + LINE_HEIGHT - 1, paint);
        canvas.drawRect(frame.left - 1, frame.top - 1, frame.left + LINE_HEIGHT - 1, frame.top + LINE_WIDTH - 1, paint);
        //绘制左下角
        canvas.drawRect(frame.left - 1, frame.bottom - LINE_HEIGHT + 1, frame.left + LINE_WIDTH - 1, frame.bottom + 1, paint);
        // The lower corners' vertical arms stop at bottom+1-LINE_HEIGHT, where the horizontal arm
        // begins, so the two do not overlap.
        canvas.drawRect(frame.left - 1, frame.bottom - LINE_WIDTH + 1, frame.left + LINE_HEIGHT - 1, frame.bottom + 1 - LINE_HEIGHT, paint);
        //绘制右上角
        canvas.drawRect(frame.right + 1 - LINE_WIDTH, frame.top - 1, frame.right + 1, frame.top - 1 + LINE_HEIGHT, paint);
        canvas.drawRect(frame.right + 1 - LINE_HEIGHT, frame.top - 1, frame.right + 1, frame.top - 1 + LINE_WIDTH, paint);
        //绘制右下角
        canvas.drawRect(frame.right + 1 - LINE_WIDTH, frame.bottom + 1 - LINE_HEIGHT, frame.right + 1, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1 - LINE_HEIGHT, frame.bottom + 1 - LINE_WIDTH, frame.right + 1, frame.bottom + 1 - LINE_HEIGHT, paint);

        int middle = frame.left + 20;
        int right = frame.right - 20;
        // Built once and reused on later draws, so its x range comes from the frame seen on the
        // first draw; alpha is zero at both ends and full in the middle.
        if (linearGradient == null) {
            linearGradient = new LinearGradient(middle, 0, right, 0,
                    new int[]{0x0064e204, 0xff64e204, 0x0064e204}, null, Shader.TileMode.REPEAT);

        }
        int line = frame.top + (int) (frame.height() * percent);
        paint.setShader(linearGradient);
        canvas.drawRect(middle, line - 4, right, line + 4, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite repeat so the listener no longer posts invalidations once the view is
        // detached.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
