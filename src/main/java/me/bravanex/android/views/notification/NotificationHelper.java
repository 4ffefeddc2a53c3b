/*
 * Builds and posts notifications through chained setters, and on Android O and later sends each
 * one through a channel named by the id and name given to the constructor. The setters only store
 * values in fields. show creates or refreshes the channel, then createNotification turns the
 * stored fields into a NotificationCompat.Builder and posts it under the caller's id. isOpen and
 * toSetting query and open the same channel, so every method shares mChannelId and the
 * NotificationManager fetched once at construction.
 */
package me.bravanex.android.views.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationHelper {

    /**
     * Helper-level importance codes for setImportance; createNotificationChannel maps each one to
     * the matching NotificationManager constant.
     */
    public static final int IMPORTANCE_NONE = 0;
    public static final int IMPORTANCE_MIN = 1;
    public static final int IMPORTANCE_LOW = 2;
    public static final int IMPORTANCE_DEFAULT = 3;
    public static final int IMPORTANCE_HIGH = 4;
    private static final String DEFAULT_CHANNEL_ID = "default_channel_id";
    private static final String DEFAULT_CHANNEL_NAME = "默认通知";

    /**
     * Read only when a channel is built, so a change takes effect at the next show, or at a
     * toSetting call that has to create the channel.
     */
    private int mImportance = IMPORTANCE_DEFAULT;
    private String mChannelId;
    private String mChannelName;

    private Context mContext;
    private NotificationManager mManager;
    private String mTitle;
    private String mContent;
    private int mLargeIcon;
    private int mSmallIcon;
    private RemoteViews mContentView;
    private RemoteViews mBigContentView;
    private PendingIntent mContentPendingIntent;
    private PendingIntent mFullPendingIntent;

    public NotificationHelper(@NonNull Context context, String channelId, String channelName) {
        // mContext holds the application context, so it is never an Activity, and toSetting
        // therefore always adds FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();
        mChannelId = channelId;
        mChannelName = channelName;
        mManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public NotificationHelper setImportance(int importance) {
        mImportance = importance;
        return this;
    }

    public NotificationHelper setTitle(String title) {
        mTitle = title;
        return this;
    }

    public NotificationHelper setContent(String content) {
        mContent = content;
        return this;
    }

    public NotificationHelper setLargeIcon(int largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }

    public NotificationHelper setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    /**
     * Custom layouts are applied only when both are non-null; passing just one keeps the standard
     * title and text layout.
     */
    public NotificationHelper setRemoteViews(RemoteViews contentView, RemoteViews bigContentView) {
        mBigContentView = bigContentView;
        mContentView = contentView;
        return this;
    }

    public NotificationHelper setContentPendingIntent(PendingIntent pendingIntent) {
        mContentPendingIntent = pendingIntent;
        return this;
    }

    public NotificationHelper setFullPendingIntent(PendingIntent pendingIntent) {
        mFullPendingIntent = pendingIntent;
        return this;
    }

    /**
     * On O and later the channel must exist before notify, or the notification is not shown. The
     * channel is rebuilt on every call from the current mImportance and name.
     */
    public void show(int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        NotificationCompat.Builder builder = createNotification();
        mManager.notify(notificationId, builder.build());
    }

    public void cancel(int notificationId) {
        if (mManager != null) {
            mManager.cancel(notificationId);
        }
    }

    /**
     * Returns true below Android O and when the channel has not been created yet; only a channel
     * whose importance is none counts as closed.
     */
    public boolean isOpen() {
        boolean isOpen = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mManager.getNotificationChannel(mChannelId);
            if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                isOpen = false;
            }
        }
        return isOpen;
    }

    /**
     * Has no effect below Android O. A missing channel is created first, so the settings screen
     * has an existing channel id to open.
     */
    public void toSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mManager.getNotificationChannel(mChannelId);
            if (channel == null) {
                createNotificationChannel();
            }
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, mChannelId);
            if (!(mContext instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Any unrecognised importance, for example 7, falls through to IMPORTANCE_DEFAULT.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        int importance;
        switch (mImportance) {
            case IMPORTANCE_NONE:
                importance = NotificationManager.IMPORTANCE_NONE;
                break;
            case IMPORTANCE_MIN:
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            case IMPORTANCE_LOW:
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case IMPORTANCE_HIGH:
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            case IMPORTANCE_DEFAULT:
            default:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
        }
        NotificationChannel channel = new NotificationChannel(mChannelId, mChannelName, importance);
        channel.enableLights(true);
        // The channel is marked secret on the lock screen, while createNotification marks each
        // notification public.
        channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.enableVibration(true);
        channel.setBypassDnd(true);
        mManager.createNotificationChannel(channel);
    }

    private NotificationCompat.Builder createNotification() {
        // mSmallIcon and mLargeIcon are resource ids; the large one is decoded into a Bitmap on
        // every build. Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setContentTitle(mTitle)
                .setContentText(mContent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(mSmallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (mBigContentView != null && mContentView != null) {
            builder.setCustomContentView(mContentView)
                    .setCustomBigContentView(mBigContentView);
        }

        // Both intents go to setContentIntent. When both are set, the content intent is applied
        // second and replaces the full one.
        if (mFullPendingIntent != null) {
            builder.setContentIntent(mFullPendingIntent);
        }

        if (mContentPendingIntent != null) {
            builder.setContentIntent(mContentPendingIntent);
        }
        return builder;
    }
}
