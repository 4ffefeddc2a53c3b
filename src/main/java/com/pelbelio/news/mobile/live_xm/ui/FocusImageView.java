/*
 * Draws an oval ring as its own image and places it centred on a given point. Each call to
 * startFocus, onFocusSuccess or onFocusFailed restrokes the ring in white, green or red and shows
 * it. One second after the last such call the ring hides itself.
 */
package com.pelbelio.news.mobile.live_xm.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The focus ring of the push screen: shown at the tapped point while focusing (white), then green on
 * success or red on failure, and hidden a second later.
 */
public class FocusImageView extends AppCompatImageView {
    private static final int FOCUSING = 0xFFFFFFFF;
    private static final int SUCCESS = 0xFF2ECC71;
    private static final int FAILED = 0xFFE74C3C;

    private final GradientDrawable mRing = new GradientDrawable();
    /**
     * Kept in a field so show can cancel the pending hide by passing the same Runnable.
     */
    private final Runnable mHide = () -> setVisibility(View.GONE);

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRing.setShape(GradientDrawable.OVAL);
        setImageDrawable(mRing);
        setVisibility(View.GONE);
    }

    public void startFocus(Point point) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Prefers the layout size because getWidth is 0 before the first layout; e.g. a 60 px
        // width puts the left edge at point.x - 30.
        int w = params != null && params.width > 0 ? params.width : getWidth();
        int h = params != null && params.height > 0 ? params.height : getHeight();
        setX(point.x - w / 2f);
        setY(point.y - h / 2f);
        show(FOCUSING);
    }

    public void onFocusSuccess() {
        show(SUCCESS);
    }

    public void onFocusFailed() {
        show(FAILED);
    }

    private void show(int color) {
        // The stroke is 2 dp in pixels, e.g. 6 px at density 3.
        mRing.setStroke((int) (2 * getResources().getDisplayMetrics().density), color);
        setVisibility(View.VISIBLE);
        // Cancels the earlier hide, so a green result right after a white start stays up a full
        // second instead of vanishing when the first timer fires.
        removeCallbacks(mHide);
        postDelayed(mHide, 1000);
    }
}
