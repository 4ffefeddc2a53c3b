package com.pelnelix.ventures.violation.inquiry.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 沉浸式状态栏，同 TMStatusBarUtil
 */
public class StatusBarUtil extends TMStatusBarUtil {
}
