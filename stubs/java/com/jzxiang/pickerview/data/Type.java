// Stand-in for TimePickerDialog (com.jzxiang.pickerview): which wheels the dialog shows.
package com.jzxiang.pickerview.data;

public enum Type {
    /** year, month, day, hour and minute */
    ALL,
    /** month, day, hour and minute; the year is the current one's */
    MONTH_DAY_HOUR_MIN
}
