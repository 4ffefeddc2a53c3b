/*
 * FrameLayout that lets its content child be dragged past a horizontal end, showing leftView or
 * rightView in the gap. onInterceptTouchEvent takes the gesture only when the content cannot
 * scroll further that way; onTouchEvent then moves it at half the finger's speed, and moveTo sizes
 * the side views and tells the scroll listener. On release the reset listener hears first, then
 * all jumps back to 0.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a horizontal list (its child in the layout) that can be dragged past either end: the
 * left or right view shows in the gap, the owner hears the drag (process is the gap over the
 * width) and the release, and the list springs back.
 */
public class JellyLayout extends FrameLayout {
    /** Regions of the gap: none, left end, right end. */
    public static final int REGION_NONE = 0;
    public static final int REGION_LEFT = 2;
    public static final int REGION_RIGHT = 4;

    public interface OnScrollChangedListener {
        Void onScrollChanged(JellyLayout layout);
    }

    public interface OnResetListener {
        boolean onReset(JellyLayout layout);
    }

    private View leftView;
    private View rightView;
    private OnScrollChangedListener onScrollChangedListener;
    private OnResetListener onResetListener;
    private final int touchSlop;
    private float downX;
    private float lastX;
    /**
     * Current content translation in px; negative opens the right gap, positive the left.
     */
    private float offset;
    private boolean dragging;

    public JellyLayout(Context context) {
        this(context, null);
    }

    public JellyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLeftView(View view) {
        if (leftView != null) removeView(leftView);
        leftView = view;
        // Added at zero width; moveTo widens it only while its gap is open.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    public void setRightView(View view) {
        if (rightView != null) removeView(rightView);
        rightView = view;
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    public void setOnResetListener(OnResetListener listener) {
        onResetListener = listener;
    }

    /** The gap over the width, 0 to 1. */
    public float getCurrProcess() {
        // E.g. offset -50 on a 1000 px wide layout gives 0.05.
        return getWidth() == 0 ? 0 : Math.abs(offset) / getWidth();
    }

    public int getCurrRegion() {
        return offset < 0 ? REGION_RIGHT : offset > 0 ? REGION_LEFT : REGION_NONE;
    }

    /**
     * The content is the first child that is neither side view, so side views added later do not
     * change which child moves.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != leftView && child != rightView) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Takes over only past the touch slop and only against an end: a leftward drag (dx
                // < 0) when the content cannot scroll further right, a rightward one when it
                // cannot scroll left.
                if (content != null && Math.abs(dx) > touchSlop
                        && ((dx < 0 && !content.canScrollHorizontally(1)) || (dx > 0 && !content.canScrollHorizontally(-1)))) {
                    dragging = true;
                    // Measuring from here, not downX, keeps the slop distance out of the offset so
                    // the content does not jump.
                    lastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's movement: a 100 px drag moves the content 50 px.
                offset += (ev.getX() - lastX) / 2;
                lastX = ev.getX();
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Called before moveTo(0), so the listener can still read the region and process
                // at release.
                if (onResetListener != null) onResetListener.onReset(this);
                dragging = false;
                moveTo(0);
                return true;
            default:
                // Accepting every other event, ACTION_DOWN included, keeps the gesture's later
                // events coming here.
                return true;
        }
    }

    private void moveTo(float to) {
        offset = to;
        View content = content();
        if (content != null) content.setTranslationX(offset);
        int gap = (int) Math.abs(offset);
        if (rightView != null) {
            rightView.getLayoutParams().width = offset < 0 ? gap : 0;
            // Shifted to the right edge so only the gap shows: width 1000 and gap 50 put it at x
            // 950.
            rightView.setTranslationX(getWidth() - gap);
            rightView.requestLayout();
        }
        if (leftView != null) {
            leftView.getLayoutParams().width = offset > 0 ? gap : 0;
            leftView.requestLayout();
        }
        if (onScrollChangedListener != null) onScrollChangedListener.onScrollChanged(this);
    }
}
