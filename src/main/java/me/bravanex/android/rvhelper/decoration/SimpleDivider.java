/*
 * Fills each divider rectangle that ListDivider passes in with one solid colour, using a single
 * Paint.
 */
package me.bravanex.android.rvhelper.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

/**
 * List divider filled with one colour.
 */
public class SimpleDivider extends ListDivider {

    private final Paint mPaint = new Paint();

    public SimpleDivider(int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDrawDivider(Canvas canvas, RecyclerView.Adapter adapter, int position,
                                 int left, int top, int right, int bottom) {
        // Adapter and position are not used, so every divider looks the same.
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}
