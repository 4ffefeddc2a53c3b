/*
 * A ViewPager that ignores touch while touch is disabled, returning false from both the touch and
 * intercept handlers so gestures reach child views and pages change only from code.
 */
package com.pelnelix.ventures.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ProhibitSlideViewPager extends ViewPager {
    /**
     * Starts false, so swiping stays off until setTouchEnabled(true) is called.
     */
    private boolean mTouchEnabled = false;

    public ProhibitSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTouchEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.mTouchEnabled = touchEnabled;
    }
}
