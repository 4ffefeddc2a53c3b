/*
 * Two callbacks the host implements to toggle its tab layout.
 */
package com.pelnelix.ventures.tools.change_activity;

/**
 * 宿主 Activity 实现：网页进入下级页面时隐藏底部/顶部导航，回到首层时显示
 */
public interface TablayoutChange {
    void showTablayout();

    void hideTablayout();
}
