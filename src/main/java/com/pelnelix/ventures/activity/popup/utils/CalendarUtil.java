/*
 * Converts epoch milliseconds to local "yyyy-MM-dd HH:mm:ss" text, and tests whether such text
 * falls on the current local day.
 */
package com.pelnelix.ventures.activity.popup.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtil {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 毫秒转 "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatMilliSecondToDateTime(long milliSecond) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe. The default locale and time zone apply, so the same millisecond value
        // prints differently across zones.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(milliSecond);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 是否为今天，无法解析时为 false
     */
    public static boolean isToday(String dateTime) {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(dateTime));
        } catch (ParseException e) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        // The year and day-of-year are compared, not the full timestamps, so any time within the
        // current local calendar day counts as today.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
