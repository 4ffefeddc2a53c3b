/*
 * Keeps a process-wide map of OrientationEventListeners keyed by an integer identify, so that
 * registering one listener turns off all the others. putOrientation stores the listener and
 * disables every other entry but does not enable the new one. disableOtherState disables every
 * stored listener, and getMap exposes the same live map, which is created lazily.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.annotation.SuppressLint;
import android.view.OrientationEventListener;

import java.util.HashMap;
import java.util.Map;

public class PlayerOrientationManager {
    public static PlayerOrientationManager instance = null;

    private Map<Integer, OrientationEventListener> mOrientationMap;

    public static PlayerOrientationManager getInstance() {
        if (instance == null) {
            synchronized (PlayerOrientationManager.class) {
                if (instance == null) {
                    instance = new PlayerOrientationManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    public Map<Integer, OrientationEventListener> getMap() {
        if (mOrientationMap == null) {
            mOrientationMap = new HashMap<>();
        }
        return mOrientationMap;
    }

    @SuppressLint("UseSparseArrays")
    public void putOrientation(int identify, OrientationEventListener listener) {
        if (mOrientationMap == null) {
            mOrientationMap = new HashMap<>();
        }
        // A listener under an existing identify replaces the old one, which is disabled here.
        OrientationEventListener old = mOrientationMap.put(identify, listener);
        // Putting the same listener again under its own key must not disable it.
        if (old != null && old != listener) {
            old.disable();
        }
        //清上一个
        for (Map.Entry<Integer, OrientationEventListener> entry : mOrientationMap.entrySet()) {
            // The key is unboxed to int, so this compares values rather than Integer references.
            if (entry.getKey() != identify) {
                entry.getValue().disable();
            }
        }
    }

    /**
     * Every stored listener is disabled, the current one included, and entries stay in the map.
     */
    public void disableOtherState() {
        if (mOrientationMap != null && mOrientationMap.size() > 0) {
            for (Map.Entry<Integer, OrientationEventListener> entry : mOrientationMap.entrySet()) {
                entry.getValue().disable();
            }
        }
    }
}
