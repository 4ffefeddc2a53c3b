// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): what headers and footers share.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {
    View getView();

    /** colors[0] is the background, colors[1] (if given) the text colour. */
    void setPrimaryColors(int... colors);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /** Shows the outcome; returns how long (ms) it stays before the layout springs back. */
    int onFinish(RefreshLayout layout, boolean success);
}
