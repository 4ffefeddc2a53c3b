/*
 * Two callbacks the host implements to toggle its title bar.
 */
package com.pelnelix.ventures.tools.change_activity;

/**
 * 宿主 Activity 实现：网页进入下级页面时隐藏标题栏，回到首层时显示
 */
public interface TitleChange {
    void showTitle();

    void hideTitle();
}
