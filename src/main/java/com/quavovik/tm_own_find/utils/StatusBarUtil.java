package com.quavovik.tm_own_find.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 状态栏工具：即公共的 TMStatusBarUtil
 */
public class StatusBarUtil extends TMStatusBarUtil {
}
