/*
 * Single helper that asks NotificationManagerCompat whether the user has allowed notifications for
 * this app.
 */
package com.pelnelix.ventures.usercenter.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class AndroidUtils {

    /**
     * 系统设置里是否允许本应用发通知
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
