/*
 * Draws the overlay from a private copy of the crop rectangle, which reaches it through
 * setCropRect; every setter stores its value and calls invalidate so the next onDraw picks it up.
 * onDraw first builds one even-odd path: the whole view plus the crop shape. Filling that path
 * darkens only what lies outside the crop shape. It then strokes the grid and the frame with a
 * single shared paint. While the stored rectangle is empty, nothing is drawn.
 */
package com.pelbelio.news.mobile.live_xm.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the picture: the area outside the crop frame dimmed (a rectangle or an oval), the
 * frame's white border and, when asked, its grid of thirds.
 */
public class OverlayView extends View {
    /**
     * Filled by copying values with RectF.set, so the caller can reuse or change its own rectangle
     * afterwards without moving the frame.
     */
    private final RectF mCropRect = new RectF();
    /**
     * Reused and rebuilt on every draw, so onDraw allocates no new Path.
     */
    private final Path mDimPath = new Path();
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOvalDimmedLayer;
    private boolean mShowCropFrame = true;
    private boolean mShowCropGrid = true;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDimPaint.setColor(0x8C000000);
        mLinePaint.setColor(0xFFFFFFFF);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // One density unit wide, so lines stay about 1dp on any screen: on a display with density
        // 3 the stroke is 3 pixels.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setDimmedColor(int color) {
        mDimPaint.setColor(color);
        invalidate();
    }

    public void setOvalDimmedLayer(boolean oval) {
        mOvalDimmedLayer = oval;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        mShowCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        mShowCropGrid = show;
        invalidate();
    }

    /**
     * Package-private because UCropView wires it to the picture view's crop-bounds listener in
     * this package.
     */
    void setCropRect(RectF cropRect) {
        mCropRect.set(cropRect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // isEmpty is true when width or height is zero or negative, for example before any crop
        // bounds arrive; the dimming is skipped as well, not only the lines.
        if (mCropRect.isEmpty()) {
            return;
        }
        mDimPath.reset();
        // With EVEN_ODD, points covered by both the full-view rectangle and the crop shape count
        // twice and stay unfilled, which leaves the hole through which the picture shows.
        mDimPath.setFillType(Path.FillType.EVEN_ODD);
        mDimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The oval is inscribed in the crop rectangle, so in oval mode the rectangle's corners are
        // dimmed too, while the grid and frame below still follow the rectangle.
        if (mOvalDimmedLayer) {
            mDimPath.addOval(mCropRect, Path.Direction.CW);
        } else {
            mDimPath.addRect(mCropRect, Path.Direction.CW);
        }
        canvas.drawPath(mDimPath, mDimPaint);
        if (mShowCropGrid) {
            for (int i = 1; i < 3; i++) {
                // For i = 1 and 2 this gives the two inner thirds: a rect with left 100 and width
                // 300 gets vertical lines at x = 200 and x = 300.
                float x = mCropRect.left + mCropRect.width() * i / 3f;
                float y = mCropRect.top + mCropRect.height() * i / 3f;
                canvas.drawLine(x, mCropRect.top, x, mCropRect.bottom, mLinePaint);
                canvas.drawLine(mCropRect.left, y, mCropRect.right, y, mLinePaint);
            }
        }
        // Drawn after the grid so the border sits on top of the grid lines' ends.
        if (mShowCropFrame) {
            canvas.drawRect(mCropRect, mLinePaint);
        }
    }
}
