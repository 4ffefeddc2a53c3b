package com.pelnelix.ventures.plugins.imagepicker.compresshelper;

/**
 * String checks used by the live comment list.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
