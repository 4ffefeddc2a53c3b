/*
 * Accepts exactly eleven digits, a 1 followed by 3–9 and nine more digits; null is rejected
 * instead of throwing.
 */
package com.pelnelix.ventures.tools;

import java.util.regex.Pattern;

public class TMAccountValidatorUtil {

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static final String REGEX_MOBILE = "^1[3-9]\\d{9}$";

    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches(REGEX_MOBILE, mobile);
    }
}
