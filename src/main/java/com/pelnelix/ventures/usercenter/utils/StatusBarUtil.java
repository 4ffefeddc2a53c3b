package com.pelnelix.ventures.usercenter.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 用户中心的状态栏工具：沿用 TMStatusBarUtil（translucentStatusBar 等）
 */
public class StatusBarUtil extends TMStatusBarUtil {
}
