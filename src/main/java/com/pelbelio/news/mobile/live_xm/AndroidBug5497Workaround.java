package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;

/**
 * Resizes a full-screen page's content above the soft keyboard (the news module's does the work).
 */
public class AndroidBug5497Workaround {
    public static void assistActivity(Activity activity) {
        com.pelnelix.ventures.tm_qing_news.web.AndroidBug5497Workaround.assistActivity(activity);
    }
}
