// Stand-in for QMUI Android (com.qmuiteam.qmui.util): the status bar's height.
package com.qmuiteam.qmui.util;

import android.content.Context;

public final class QMUIStatusBarHelper {
    /** The system's status bar height in pixels, 0 if it has none. */
    public static int getStatusbarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
