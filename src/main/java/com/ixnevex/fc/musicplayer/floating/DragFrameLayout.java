/*
 * Reports a finger drag over the layout, in screen coordinates, to one OnTouchEventListener.
 * onInterceptTouchEvent only watches until the slop test passes and then returns true; from then
 * on onTouchEvent receives the moves and the end of the gesture. Both methods share the down
 * point, the last reported point and mDragging, and either one may set the start point, depending
 * on which receives the down.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The outer layout of a floating view. A touch that moves past the touch slop becomes a drag: it
 * is taken from the children (so their clicks don't fire) and reported as moves and an up.
 */
public class DragFrameLayout extends FrameLayout {

    private final int mTouchSlop;
    private OnTouchEventListener mEventListener;
    private float mDownX;
    private float mDownY;
    private int mLastX;
    private int mLastY;
    private boolean mDragging;

    public DragFrameLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEventListener(OnTouchEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so the deltas stay correct even as
                // the layout moves under the finger.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mLastX = (int) mDownX;
                mLastY = (int) mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis past the slop starts a drag: with a slop of 8 and a down at x 100, x
                // 109 gives 9 > 8 and drags, while x 108 does not.
                if (Math.abs(ev.getRawX() - mDownX) > mTouchSlop || Math.abs(ev.getRawY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEventListener != null) {
                    // dx and dy are the step since the last report, not since the down: last x 100
                    // and now 112 gives dx 12, and last x then becomes 112.
                    mEventListener.onMove(x, y, x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mEventListener != null) {
                    mEventListener.onUp(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnTouchEventListener {

        void onMove(int x, int y, int dx, int dy);

        void onUp(int x, int y);
    }
}
