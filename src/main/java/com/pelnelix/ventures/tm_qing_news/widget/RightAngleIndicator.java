/*
 * Line tab indicator whose corner radius stays 0: the override drops every value passed to
 * setRoundRadius, so later calls cannot round it.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * The tab line with square ends (no rounding).
 */
public class RightAngleIndicator extends LinePagerIndicator {
    public RightAngleIndicator(Context context) {
        super(context);
        setRoundRadius(0);
    }

    @Override
    public void setRoundRadius(float roundRadius) {
        super.setRoundRadius(0);
    }
}
