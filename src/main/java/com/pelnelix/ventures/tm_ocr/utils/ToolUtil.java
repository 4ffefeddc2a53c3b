package com.pelnelix.ventures.tm_ocr.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 沉浸式状态栏，同 TMStatusBarUtil
 */
public class ToolUtil extends TMStatusBarUtil {
}
