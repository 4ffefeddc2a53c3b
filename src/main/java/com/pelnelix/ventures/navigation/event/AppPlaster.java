/*
 * Carries the grey-mode config JSON that BottomNavigationActivity.onAppPlaster receives through
 * EventBus.
 */
package com.pelnelix.ventures.navigation.event;

/**
 * 灰色开关（appPlaster）配置更新的事件，data 为该配置项的 JSON
 */
public class AppPlaster {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
