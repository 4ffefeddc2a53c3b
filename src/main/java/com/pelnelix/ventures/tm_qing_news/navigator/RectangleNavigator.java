/*
 * Keeps DotNavigator's placement and colouring but draws flat 2 dp bars, 8 dp wide or 16 dp when
 * selected, whatever selectRoundRect says. Because markWidth is overridden, the parent's total and
 * advance use these widths.
 */
package com.pelnelix.ventures.tm_qing_news.navigator;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Page marks as short bars: wide for the current page.
 */
public class RectangleNavigator extends DotNavigator {

    public RectangleNavigator(Context context) {
        super(context);
    }

    @Override
    protected float markWidth(boolean selected) {
        return (selected ? 16 : 8) * density;
    }

    @Override
    protected void drawMark(Canvas canvas, float left, float centerY, boolean selected) {
        float h = 2 * density;
        rect.set(left, centerY - h / 2, left + markWidth(selected), centerY + h / 2);
        canvas.drawRect(rect, paint);
    }
}
