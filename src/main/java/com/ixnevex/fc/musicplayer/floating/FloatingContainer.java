/*
 * Provides a focusable FrameLayout that fills the window and hosts the drag view. It reports two
 * things to a single listener: the back key, and any touch that starts outside its first
 * DragFrameLayout child. It does not consume either event, so normal dispatch carries on after the
 * listener runs.
 */
package com.ixnevex.fc.musicplayer.floating;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 1、监听返回键事件
 * 2、当可以拖拽区域外点击时，响应点击事件
 */

public class FloatingContainer extends FrameLayout {

    private OnTouchOutFloatingViewListener mOnTouchFloatingViewOutListener;

    public FloatingContainer(@NonNull Context context) {
        super(context);
        init();
    }

    public FloatingContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Key events only reach a focused view, so the container must be focusable, including in
        // touch mode, for onKeyDown to see the back key.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 由 NormalFloatingViewManager 设置进来的
     */
    public void setOnTouchOutFloatingViewListener(OnTouchOutFloatingViewListener listener) {
        mOnTouchFloatingViewOutListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported through the same callback as an outside touch. The super result is
        // still returned, so the Activity's own back handling is not blocked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOnTouchFloatingViewOutListener != null) {
                mOnTouchFloatingViewOutListener.onTouchOutFloatingView();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Only ACTION_DOWN is checked, so each gesture produces at most one callback. The super
        // result is returned, so the touch is not intercepted.
        if (action == MotionEvent.ACTION_DOWN) {
            if (mOnTouchFloatingViewOutListener != null) {
                boolean isTouchOn = isTouchOnDragView(ev.getX(), ev.getY());
                if (!isTouchOn) {
                    mOnTouchFloatingViewOutListener.onTouchOutFloatingView();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns the first DragFrameLayout child only, or null if there is none.
     */
    private DragFrameLayout findDragView() {
        DragFrameLayout childView = null;
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            View tempView = getChildAt(i);
            if (tempView instanceof DragFrameLayout) {
                childView = (DragFrameLayout) tempView;
                break;
            }
        }
        return childView;
    }

    /**
     * With no drag child this returns false, so every touch counts as outside.
     */
    private boolean isTouchOnDragView(float rawX, float rawY) {
        boolean isTouchOn = false;
        DragFrameLayout childView = findDragView();
        if (childView != null) {
            // Container coordinates are compared with the child's position inside this container.
            // Edges count as inside.
            float viewX = childView.getX();
            float viewY = childView.getY();
            int width = childView.getWidth();
            int height = childView.getHeight();

            // For example, a child at x 100 with width 200 counts any touch from x 100 to 300 as a
            // hit.
            boolean isHorizontal = rawX >= viewX && rawX <= (viewX + width);
            boolean isVertical = rawY >= viewY && rawY <= (viewY + height);

            isTouchOn = isHorizontal && isVertical;
        }

        return isTouchOn;
    }

    public interface OnTouchOutFloatingViewListener {
        void onTouchOutFloatingView();
    }
}
