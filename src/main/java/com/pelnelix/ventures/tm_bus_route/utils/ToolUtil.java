package com.pelnelix.ventures.tm_bus_route.utils;

import com.pelnelix.ventures.tools.TMStatusBarUtil;

/**
 * 沉浸式状态栏，同 TMStatusBarUtil
 */
public class ToolUtil extends TMStatusBarUtil {

    /**
     * A bus line's name before its first "(", e.g. "1路(A--B)" gives "1路". A name without "(" is
     * returned whole.
     */
    public static String lineName(String busLineName) {
        int cut = busLineName.indexOf("(");
        return cut >= 0 ? busLineName.substring(0, cut) : busLineName;
    }
}
