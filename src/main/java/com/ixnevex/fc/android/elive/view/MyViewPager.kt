package com.ixnevex.fc.android.elive.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager whose swiping can be turned off (while in a co-host room).
 */
class MyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    var mEnableScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = mEnableScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent?): Boolean = mEnableScroll && super.onTouchEvent(ev)
}
