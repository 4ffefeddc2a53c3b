/*
 * A text view whose setColor paints the text and a rounded outline in the same color, with sizes
 * scaled by screen density.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 优惠券卡片上的标签：文字与细边框同色
 */
public class TagView extends AppCompatTextView {

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        // A 2dp corner radius converted to pixels.
        border.setCornerRadius(2 * density);
        // Stroke width is the density rounded to the nearest pixel but at least 1, so density 0.75
        // gives 1 and density 2.625 gives 3.
        border.setStroke(Math.max(1, (int) (density + 0.5f)), color);
        setBackground(border);
        setTextColor(color);
    }
}
