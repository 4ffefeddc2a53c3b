/*
 * Draws two small triangles, one pointing up above one pointing down, as a price-sort indicator.
 * The type field picks the look: 1 draws both as gray outlines, 2 fills the upper one and outlines
 * the lower in mPaint's color, and 3 outlines the upper and fills the lower. All vertices are
 * fractions of the size saved in onMeasure, and setColor and changeType update state and then call
 * invalidate to redraw.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelnelix.ventures.usercenter.R;

/**
 *  * <p>
 *  * Describe 针对价格排序的三角形的View
 *  * </P>
 */

public class SortView extends  View {

    private Paint mPaint;
    /**
     * Values other than 1, 2 and 3 hit the default branch and draw nothing.
     */
    private int type = 1;
    private int mWidth;
    private int mHeight;
    private Paint defaultPaint;

    /**
     * The other two constructors chain here, so init runs once whichever one creates the view.
     */
    public SortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SortView(Context context) {
        this(context,null);
    }

    public SortView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#dc0000"));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        defaultPaint  = new  Paint();
        defaultPaint.setColor(getResources().getColor(R.color.text_gray));
        defaultPaint.setAntiAlias(true);
        defaultPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the spec sizes; in UNSPECIFIED mode these can be 0, which collapses every triangle
        // to a point.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * Only mPaint changes, so type 1, which draws with the gray defaultPaint, looks the same after
     * this call.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void changeType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (type) {
            case 1:
                drawFirstEmpty(canvas,defaultPaint);
                drawSecondEmpty(canvas,defaultPaint);
                break;
            case 2:
                drawFirst(canvas,mPaint);
                drawSecondEmpty(canvas,mPaint);
                break;
            case 3:
                drawFirstEmpty(canvas,mPaint);
                drawSecond(canvas,mPaint);
                break;
            default:
                break;
        }

    }

    /**
     * With a 40 by 40 view the points are (8,18), (20,4) and (32,18), giving a filled upward
     * triangle in the top half.
     */
    private void drawFirst(Canvas canvas,Paint paint) {
        Path path = new Path();
        path.moveTo(mWidth * 0.2f, mHeight * 0.45f);
        path.lineTo(mWidth * 0.5f, mHeight * 0.1f);
        path.lineTo(mWidth * 0.8f, mHeight * 0.45f);
        path.close(); // 封闭

        canvas.drawPath(path, paint);

    }

    /**
     * drawLine ignores the FILL style, so the same triangle appears only as its three edges.
     */
    private void drawFirstEmpty(Canvas canvas, Paint paint) {
        canvas.drawLine(mWidth * 0.2f, mHeight * 0.45f, mWidth * 0.5f, mHeight * 0.1f, paint);
        canvas.drawLine(mWidth * 0.8f, mHeight * 0.45f, mWidth * 0.5f, mHeight * 0.1f, paint);
        canvas.drawLine(mWidth * 0.2f, mHeight * 0.45f, mWidth * 0.8f, mHeight * 0.45f, paint);
    }

    /**
     * Mirror of drawFirst below the midline; with height 40 the base sits at y 22 and the tip at y
     * 36, leaving a gap from 18 to 22.
     */
    private void drawSecond(Canvas canvas,Paint paint) {

        Path path1 = new Path();
        path1.moveTo(mWidth * 0.2f, mHeight * 0.55f);
        path1.lineTo(mWidth * 0.5f, mHeight * 0.9f);
        path1.lineTo(mWidth * 0.8f, mHeight * 0.55f);
        path1.close(); // 封闭

        canvas.drawPath(path1, paint);
    }

    /**
     * 空心箭头
     * @param canvas
     * @param paint
     */
    private void drawSecondEmpty(Canvas canvas,Paint paint) {
        canvas.drawLine(mWidth * 0.2f, mHeight * 0.55f, mWidth * 0.5f, mHeight * 0.9f, paint);
        canvas.drawLine(mWidth * 0.8f, mHeight * 0.55f, mWidth * 0.5f, mHeight * 0.9f, paint);
        canvas.drawLine(mWidth * 0.2f, mHeight * 0.55f, mWidth * 0.8f, mHeight * 0.55f, paint);
    }

}
