/*
 * Global day/night switch. The mode lives in a static field that starts as DAY, and setThemeMode
 * notifies registered listeners only on a real change. In NIGHT mode, resource lookups map a day
 * resource to its _night sibling by name at runtime. Registration and the snapshot taken for
 * notification share one lock, and callbacks run outside it.
 */
package com.pelnelix.ventures.tools;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * 日间/夜间模式。夜间资源与日间同名、加 "_night" 后缀
 */
public class TMThemeManager {

    public enum ThemeMode {
        DAY, NIGHT
    }

    public interface OnThemeChangeListener {
        void onThemeChanged();
    }

    private static final String RESOURCE_SUFFIX = "_night";
    private static ThemeMode mThemeMode = ThemeMode.DAY;
    private static final List<OnThemeChangeListener> listeners = new ArrayList<>();

    public static ThemeMode getThemeMode() {
        return mThemeMode;
    }

    /**
     * 模式改变时通知所有监听者
     */
    public static void setThemeMode(ThemeMode themeMode) {
        if (themeMode == null || mThemeMode == themeMode) {
            return;
        }
        // The mode is set before notifying, so listeners that call getThemeMode or
        // getCurrentThemeRes already see the new one.
        mThemeMode = themeMode;
        List<OnThemeChangeListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (OnThemeChangeListener listener : copy) {
            listener.onThemeChanged();
        }
    }

    /**
     * 当前模式下的资源 id：日间原样返回；夜间取同类型的 "名称_night"，没有则用日间的
     */
    public static int getCurrentThemeRes(Context context, int dayResId) {
        if (mThemeMode == ThemeMode.DAY) {
            return dayResId;
        }
        try {
            Resources res = context.getResources();
            // Example: R.color.bg in night mode looks up the color "bg_night" in this package;
            // getIdentifier returns 0 when it is absent.
            int nightResId = res.getIdentifier(res.getResourceEntryName(dayResId) + RESOURCE_SUFFIX,
                    res.getResourceTypeName(dayResId), context.getPackageName());
            return nightResId == 0 ? dayResId : nightResId;
        } catch (Resources.NotFoundException e) {
            return dayResId;
        }
    }

    public static void registerThemeChangeListener(OnThemeChangeListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregisterThemeChangeListener(OnThemeChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
