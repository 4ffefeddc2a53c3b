package com.pelnelix.ventures.tools.change_activity;

/**
 * 返回键先交给 Fragment；返回 true 表示已处理
 */
public interface BackPressListener {
    boolean onBackPress();
}
