/*
 * Base for indicators that supply their own animators, color and padded drawing; setView attaches
 * the host view, and invalidate and postInvalidate redraw that view, doing nothing until one is
 * attached.
 */
package me.bravanex.android.views.button;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.View;

import java.util.List;

public abstract class AbstractIndicator {

    private View mView;

    abstract List<ValueAnimator> onCreateAnimators();

    abstract void setIndicatorColor(int color);

    abstract void onDraw(Canvas canvas, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

    void setView(View view) {
        mView = view;
    }

    protected void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    protected void postInvalidate() {
        if (mView != null) {
            mView.postInvalidate();
        }
    }
}
