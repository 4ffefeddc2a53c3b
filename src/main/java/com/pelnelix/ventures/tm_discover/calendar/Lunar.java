/*
 * Converts a date, today by default, to the Chinese lunar calendar through ICU's ChineseCalendar.
 * The constructor reads the year in the sixty-year cycle, the month, the leap flag and the day.
 * The getters then turn these into Chinese text with fixed lookup tables.
 */
package com.pelnelix.ventures.tm_discover.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * 农历日期（默认今天）：年的天干地支、农历月和日的中文写法
 */
public class Lunar {

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] MONTH = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TEN = {"初", "十", "廿", "三"};
    private static final String[] NUMBER = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Year within the sixty-year cycle, from ICU, counting from 1.
     */
    private final int cycleYear;
    private final int month;
    private final boolean leapMonth;
    private final int day;

    public Lunar() {
        this(new Date());
    }

    public Lunar(Date date) {
        ChineseCalendar calendar = new ChineseCalendar(date);
        cycleYear = calendar.get(ChineseCalendar.YEAR);
        // ICU months start at 0, so 0 indexes "正" in MONTH.
        month = calendar.get(ChineseCalendar.MONTH);
        leapMonth = calendar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        day = calendar.get(ChineseCalendar.DAY_OF_MONTH);
    }

    /** 年的天干（六十甲子中的第 cycleYear 年，1 为甲子） */
    public String getGan() {
        // Example: cycleYear 41 gives index 40 % 10 = 0, "甲"; getZhi gives 40 % 12 = 4, "辰", so
        // the year is 甲辰.
        return GAN[(cycleYear - 1) % 10];
    }

    public String getZhi() {
        return ZHI[(cycleYear - 1) % 12];
    }

    /** 如 "正"、"闰四"、"腊" */
    public String getMonthInChinese() {
        return (leapMonth ? "闰" : "") + MONTH[month];
    }

    /** 如 "初一"、"十五"、"二十"、"廿三"、"三十" */
    public String getDayInChinese() {
        // Days 10, 20 and 30 are special cases, because day % 10 - 1 would be -1 for them.
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        // Tens digit picks the prefix and the ones digit the number: 1 gives "初一", 11 gives "十一",
        // 23 gives "廿三".
        return DAY_TEN[day / 10] + NUMBER[day % 10 - 1];
    }
}
