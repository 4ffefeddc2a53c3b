/*
 * Converts between Unix timestamps, given in seconds and held as strings, and text dates. It uses
 * SimpleDateFormat in the device's default time zone and locale. Bad or empty input gives an empty
 * string, except in the one case noted at the conversion below.
 */
package com.pelnelix.ventures.usercenter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TMDateUtil {

    /**
     * 时间戳转换字符串
     *
     * @param timeStamp 时间戳
     * @param format    格式
     * @return 字符串
     */
    public static String timeStamp2Date(String timeStamp, String format) {
        if (timeStamp == null || timeStamp.isEmpty() || timeStamp.equals("null")) {
            return "";
        }
        // A null or empty format falls back to a full date-time pattern with seconds.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds as text, so "1500" becomes 1500000. A
        // non-numeric stamp throws NumberFormatException out of this method.
        return sdf.format(new Date(Long.valueOf(timeStamp + "000")));
    }

    /**
     * 字符串转换时间戳
     *
     * @param date_str  字符串
     * @param format    格式
     * @return 时间戳
     */
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Integer division drops the milliseconds left over. A null or unparsable string, or a
            // bad pattern, goes to the catch and returns "".
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取今天的日期
     *
     * @param format 格式
     * @return 去掉“-”的日期字符串
     */
    public static String getToday(String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Only hyphens are removed, so "yyyy-MM-dd" gives eight digits, while other separators
            // such as ":" stay.
            return sdf.format(new Date()).replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 获取当前时间戳
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
