// Stand-in for WaveSideBar (com.gjiazhe.wavesidebar): a column of index letters (A to Z, then #);
// touching or sliding over it reports the letter under the finger, which is drawn highlighted.
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    /**
     * This list is fixed here. The library lets the letters be replaced through setIndexItems and
     * styles them from XML attributes.
     */
    private static final String[] INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener mListener;
    private int mSelected = -1;

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEXES.length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Draws a flat column. The library bends the letters near the finger outward in a wave, which
     * this stub does not do.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < INDEXES.length; i++) {
            mPaint.setColor(i == mSelected ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
            mPaint.setFakeBoldText(i == mSelected);
            float y = getPaddingTop() + h * i + h / 2 - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText(INDEXES[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                index = Math.max(0, Math.min(index, INDEXES.length - 1));
                if (index != mSelected) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onSelectIndexItem(INDEXES[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
