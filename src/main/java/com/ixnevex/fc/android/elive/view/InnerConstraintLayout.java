/*
 * ConstraintLayout that, on each touch event reaching its own onTouchEvent, asks its direct parent
 * group to stop intercepting the gesture, then handles the event as usual.
 */
package com.ixnevex.fc.android.elive.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 传递touch.
 */
public class InnerConstraintLayout extends ConstraintLayout {
    public InnerConstraintLayout(Context context) {
        super(context);
    }

    public InnerConstraintLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerConstraintLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            // The request is made on every event, not only on the first down; ViewGroup forwards
            // it on to its own ancestors.
            viewGroup.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
