/*
 * Draws one rounded mark per page, centred vertically and laid out left to right with spacing
 * between marks. onPageSelected moves current and redraws. onDraw first sums every mark's width to
 * place the row, then paints each mark through markWidth and drawMark, which subclasses override
 * to change the shape while this layout stays the same. Every setter but setCircleCount calls
 * invalidate.
 */
package com.pelnelix.ventures.tm_qing_news.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A banner's page marks: one dot a page, the current one in the circle colour (or the select
 * colour when one is set), drawn as a short bar when selectRoundRect is on. Gravity.LEFT or
 * Gravity.RIGHT puts them at that side, anything else in the middle.
 */
public class DotNavigator extends View implements IPagerNavigator {
    /**
     * Shared by all marks; onDraw sets its colour just before each mark is drawn.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every mark so that drawing allocates nothing.
     */
    protected final RectF rect = new RectF();
    protected final float density;
    protected int circleCount;
    protected int circleColor = Color.WHITE;
    protected int selectColor;
    protected int normalColor = Color.parseColor("#99FFFFFF");
    /**
     * Gap in pixels between marks, and also the inset from the edge under left or right gravity.
     * The constructor sets it to 8 dp, for example 24 px at density 3.
     */
    protected int spacing;
    protected int dotGravity = Gravity.CENTER;
    protected boolean selectRoundRect;
    /**
     * Index of the highlighted mark, kept within 0..circleCount-1 by onPageSelected and
     * notifyDataSetChanged.
     */
    protected int current;

    public DotNavigator(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        spacing = (int) (8 * density);
    }

    /**
     * Calls no invalidate; the new count shows at the next redraw, for example after
     * onPageSelected or notifyDataSetChanged.
     */
    public void setCircleCount(int count) {
        circleCount = count;
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    public void setCircleSpacing(int spacing) {
        this.spacing = spacing;
        invalidate();
    }

    public void setSpacing(int spacing) {
        setCircleSpacing(spacing);
    }

    public void setDotGravity(int gravity) {
        dotGravity = gravity;
        invalidate();
    }

    public void setSelectRoundRect(boolean selectRoundRect) {
        this.selectRoundRect = selectRoundRect;
        invalidate();
    }

    public int getCurrentIndex() {
        return current;
    }

    /** The width one mark takes. */
    protected float markWidth(boolean selected) {
        // 6 dp normally, and 12 dp for the selected mark when selectRoundRect is on. At density 2
        // that gives a 24 px bar beside 12 px dots.
        return (selected && selectRoundRect ? 12 : 6) * density;
    }

    protected void drawMark(Canvas canvas, float left, float centerY, boolean selected) {
        float w = markWidth(selected);
        float h = 6 * density;
        // Height is 6 dp and the corner radius is half of that, so a 6 dp wide mark is a circle
        // and a 12 dp one is a pill.
        rect.set(left, centerY - h / 2, left + w, centerY + h / 2);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) return;
        float total = 0;
        for (int i = 0; i < circleCount; i++) {
            // Spacing is counted only between marks. Three dots at density 2 with 16 px spacing
            // and no bar take 12+16+12+16+12 = 68 px.
            total += markWidth(i == current) + (i > 0 ? spacing : 0);
        }
        float left;
        int horizontal = dotGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Only the horizontal bits decide, so LEFT | CENTER_VERTICAL still puts the row at the
        // left.
        if (dotGravity == Gravity.LEFT || horizontal == Gravity.LEFT) {
            left = getPaddingLeft() + spacing;
        } else if (dotGravity == Gravity.RIGHT || horizontal == Gravity.RIGHT) {
            // Mirrors the left case: the row's right end sits spacing in from the right padding.
            left = getWidth() - getPaddingRight() - spacing - total;
        } else {
            // Centred on the full view width; padding is not taken into account here.
            left = (getWidth() - total) / 2;
        }
        float centerY = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            boolean selected = i == current;
            // A selectColor of 0 counts as unset, so the selected mark falls back to circleColor.
            paint.setColor(selected ? (selectColor != 0 ? selectColor : circleColor) : normalColor);
            drawMark(canvas, left, centerY, selected);
            // Advances by the same widths that made up total, so the last mark ends where the
            // placement above expected.
            left += markWidth(selected) + spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The modulo folds positions past the page count back onto the marks; for example,
        // position 7 with 3 pages selects mark 1. With no marks, current stays 0.
        current = circleCount > 0 ? position % circleCount : 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // When the count shrinks below current, the highlight jumps back to the first mark rather
        // than to the last.
        if (current >= circleCount) current = 0;
        invalidate();
    }
}
