/*
 * Resizes the activity's content when the soft keyboard opens or closes: a global-layout listener
 * on the first child of android.R.id.content compares the visible window height with the root
 * height and sets the child's height to the visible area or back to MATCH_PARENT.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets a page's input stay above the soft keyboard in a full-screen activity: the content is cut
 * to the part of the window the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;
    private final FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Call after setContentView, since the content needs a child; the new instance lives on
     * through the listener it registers.
     */
    public static void assistActivity(Activity activity) {
        if (activity != null) {
            new AndroidBug5497Workaround(activity);
        }
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        frameLayoutParams = childOfContent == null ? null : (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        if (childOfContent != null) {
            childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Only a change in visible height does work; the first pass always does, as the stored
        // height starts at 0.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the root counts as a keyboard: root 1920, visible 1100 gives
            // 820 > 480, so height becomes 1100; a 70 px gap restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
