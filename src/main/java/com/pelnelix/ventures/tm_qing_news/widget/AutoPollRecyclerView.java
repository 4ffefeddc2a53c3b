/*
 * RecyclerView subclass whose start call scrolls the list once by the given number of pixels.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 无限轮播RecyclerView
 */

public class AutoPollRecyclerView extends RecyclerView {

    private boolean running; //标示是否正在自动轮播

    private boolean canRun;//标示是否可以自动轮播

    private static final long TIME_AUTO_POLL = 10;

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(int speed) {
        // Same amount on both axes; the layout manager ignores the axis it cannot scroll.
        this.scrollBy(speed, speed);
    }

    public void stop() {
    }

}
