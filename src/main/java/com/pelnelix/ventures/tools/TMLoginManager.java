/*
 * Static registry of login-state listeners. login and logout call every registered listener in
 * registration order on the caller's thread. Registration is synchronized and ignores null and
 * duplicates, and notification iterates a snapshot.
 */
package com.pelnelix.ventures.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态变化的通知：保存用户时 login()，清除用户时 logout()
 */
public class TMLoginManager {

    public interface OnLoginListener {
        void onLogin();

        void onLogout();
    }

    private static final List<OnLoginListener> listeners = new ArrayList<>();

    public static synchronized void registerLoginChangeListener(OnLoginListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregisterLoginChangeListener(OnLoginListener listener) {
        listeners.remove(listener);
    }

    public static void login() {
        // Callbacks run outside the lock, so a listener may register or unregister listeners
        // without deadlock or ConcurrentModificationException.
        for (OnLoginListener listener : copy()) {
            listener.onLogin();
        }
    }

    public static void logout() {
        for (OnLoginListener listener : copy()) {
            listener.onLogout();
        }
    }

    // 回调里可能注销自己，所以遍历副本
    private static synchronized List<OnLoginListener> copy() {
        return new ArrayList<>(listeners);
    }
}
