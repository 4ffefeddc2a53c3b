/*
 * Call this after setContentView, because the content frame must already have a child to attach
 * to. Attaching registers a global-layout listener on that first child. On each layout pass, the
 * bottom of the visible window frame is compared with the last value seen. When it changes, the
 * child's height is set to the visible height if a keyboard seems to be open, or back to
 * MATCH_PARENT otherwise, and a new layout is requested.
 */
package com.pelnelix.ventures.qrcode;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏（透明状态栏）时软键盘不会缩小页面：按可见区域的高度调整内容高度，输入框不被键盘挡住
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The change counts as a keyboard only when more than a quarter of the root height is
            // hidden. For example, with a root of 2000 and a visible bottom of 1200, the
            // difference of 800 exceeds 500, so the height becomes 1200.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                layoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
