/*
 * Callback pair, notified on login and on logout.
 */
package com.pelnelix.ventures.server;

/**
 * 运营服务登录状态变化
 */
public interface CommonLoginListener {
    void onLogin();

    void onLogout();
}
