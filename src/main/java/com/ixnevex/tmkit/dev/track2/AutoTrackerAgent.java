package com.ixnevex.tmkit.dev.track2;

import android.content.res.Resources;
import android.view.View;

/**
 * 点击自动统计：各 onClick 先把被点的 View 交到这里
 */
public class AutoTrackerAgent {

    public static void onViewClick(View view) {
        if (view == null) {
            return;
        }
        String page = view.getContext() == null ? null : view.getContext().getClass().getSimpleName();
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                name = String.valueOf(view.getId());
            }
        }
        Tracker.getInstance().track("click", page, name, null);
    }
}
