/*
 * Shows like animations: each addHeart call adds a small coloured circle at the bottom centre and
 * moves it along a curve with two random control points to a random point on the top edge, fading
 * it out, then removes it. Each heart has its own view and animator, so several can fly at once.
 */
package org.quavetor.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * 点赞时的飘心：每次 addHeart 在底部中间放一颗心，沿随机的贝塞尔曲线（BezierEvaluator）向上飘并淡出
 */
public class PeriscopeLayout extends RelativeLayout {
    private static final int[] COLORS = {Color.RED, Color.rgb(255, 152, 0), Color.rgb(233, 30, 99), Color.rgb(156, 39, 176)};
    private final Random random = new Random();
    private final int heartSize;

    public PeriscopeLayout(Context context) {
        this(context, null);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 16 dp in pixels; at a density of 3.0 it is 48 px.
        heartSize = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    public void addHeart() {
        final View heart = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setBackground(shape);
        LayoutParams lp = new LayoutParams(heartSize, heartSize);
        // These rules only place the circle before the first frame; the animator then moves it
        // with setX and setY.
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(heart, lp);

        // Before layout, the width or height is 0; taking at least heartSize keeps the bound
        // passed to random.nextInt positive.
        int width = Math.max(getWidth(), heartSize);
        int height = Math.max(getHeight(), heartSize);
        // With a width of 1080 and 48 px hearts, x is 516, which centres the heart.
        PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
        PointF end = new PointF(random.nextInt(width), 0);
        // p1 lies in the lower half and p2 in the upper half; Math.max(1, …) keeps the bound
        // positive when height / 2 is 0.
        PointF p1 = new PointF(random.nextInt(width), random.nextInt(Math.max(1, height / 2)) + height / 2f);
        PointF p2 = new PointF(random.nextInt(width), random.nextInt(Math.max(1, height / 2)));
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(p1, p2), start, end);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                heart.setX(p.x);
                heart.setY(p.y);
                // Alpha falls from 1 to 0 as the animated fraction goes from 0 to 1.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the heart at the end keeps finished hearts from piling up in the
                // layout.
                removeView(heart);
            }
        });
        animator.start();
    }
}
