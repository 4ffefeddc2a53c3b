/*
 * Plain view that claims every touch reaching its onTouchEvent and stops ancestor groups from
 * intercepting the gesture, so the touch is consumed here rather than passing to views behind it.
 */
package com.ixnevex.fc.android.elive.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 传递touch.
 */
public class OutTouchView extends View {
    public OutTouchView(Context context) {
        super(context);
    }

    public OutTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OutTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.requestDisallowInterceptTouchEvent(true);
        }
        super.onTouchEvent(event);
        // Returning true whatever super returns keeps the later events of the gesture coming to
        // this view, even when it is not clickable.
        return true;
    }
}
