/*
 * Converts between Unix timestamps in seconds, kept as strings, and formatted date strings. It
 * uses SimpleDateFormat, which works in the device's default time zone and locale.
 */
package com.quavovik.tm_own_find.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TMDateUtil {

    /**
     * 根据时间戳和格式得到时间
     *
     * @param timestamp  秒的时间戳，方法内部会加000补足为毫秒
     * @param dateFormat 时间的表现格式，如传 yyyy-MM-dd 或者yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String timeStamp2Date(String timestamp, String dateFormat) {
        String date = "";
        // Null, empty, or the literal text "null" returns an empty string instead of a date.
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return date;
        }

        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // Appending "000" multiplies the value by 1000 as text, so "1500" becomes 1500000 ms. A
        // non-numeric timestamp throws NumberFormatException here.
        date = sdf.format(new Date(Long.valueOf(timestamp + "000")));// 时间戳转换成时间
        return date;
    }

    /**
     * @param date_str   将符合的时间格式转换成时间戳，时间格式为 dateFormat
     * @param dateFormat 这里的日期格式必须与时间格式匹配，否则转换不成功
     * @return 返回秒的时间戳，转换失败时返回空字符串
     */
    public static String date2TimeStamp(String date_str, String dateFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            // Integer division drops the milliseconds. A parse failure or a null argument lands in
            // the catch and yields "".
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获得当前时间戳（秒）的字符串格式
     */
    public static String timeStamp() {
        return String.valueOf((System.currentTimeMillis() / 1000));
    }

}
