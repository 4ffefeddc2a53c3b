/*
 * Process-wide holder of the in-memory list of services the user has used on the discover page.
 * getInstance creates it lazily, and callers read and change the list returned by getCache
 * directly. clearHistory empties both the list and the "tm_discover_history" preferences. destroy
 * drops the list and the instance, so the next getInstance starts empty.
 */
package com.pelnelix.ventures.tm_discover.common;

import android.content.Context;

import com.pelnelix.ventures.tm_discover.pojo.Plates;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页的服务使用记录：内存中的记录列表，清除时连同保存的记录一起删除
 */
public class HistoryManger {

    private static final String PREFS = "tm_discover_history";

    /**
     * Set lazily under the class lock; destroy sets it back to null.
     */
    private static HistoryManger instance;

    private final List<Plates.Service> cache = new ArrayList<>();

    public static synchronized HistoryManger getInstance() {
        if (instance == null) {
            instance = new HistoryManger();
        }
        return instance;
    }

    public List<Plates.Service> getCache() {
        // Returns the live list rather than a copy, so changes made by callers are the history
        // itself.
        return cache;
    }

    public void clearHistory(Context context) {
        cache.clear();
        // Wipes every key in this preferences file, and apply() writes it asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /** 页面销毁时释放记录 */
    public void destroy() {
        cache.clear();
        // Uses the same lock as the synchronized static getInstance, so the reset cannot
        // interleave with a lazy creation.
        synchronized (HistoryManger.class) {
            instance = null;
        }
    }
}
