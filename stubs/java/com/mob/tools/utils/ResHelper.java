// Stand-in for MobSDK's com.mob.tools.utils.ResHelper (not served by any registry).
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
