/*
 * Builds the header's date strings from the current clock: month and day, weekday, and lunar date,
 * all in Chinese.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date for the header: the date, the weekday and the lunar date.
 */
public class NewsDataUtils {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGIT = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    public static String getYLDate() {
        return new SimpleDateFormat("MM月dd日", Locale.CHINESE).format(new Date());
    }

    public static String getWeek() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes WEEK from Sunday.
        return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Today in the lunar calendar, as 农历 and month and day, e.g. 农历冬月初五. */
    public static String lunar() {
        ChineseCalendar calendar = new ChineseCalendar(new Date());
        // ChineseCalendar months count from 0, matching MONTH's index; a leap month reuses its
        // month's name with 闰 in front.
        int month = calendar.get(ChineseCalendar.MONTH);
        int day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        return "农历" + leap + MONTH[month] + "月" + dayName(day);
    }

    /**
     * Days 1 to 10 give 初 plus a digit, 11 to 19 give 十 plus a digit, 20 gives 二十, 21 to 29 give 廿
     * plus a digit, and 30 gives 三十; for example, 15 gives 十五.
     */
    private static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGIT[day - 1];
        } else if (day < 20) {
            return "十" + DIGIT[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + DIGIT[day - 21];
        }
        return "三十";
    }
}
