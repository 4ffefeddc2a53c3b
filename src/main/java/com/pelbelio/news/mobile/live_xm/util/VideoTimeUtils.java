/*
 * Formats a duration in milliseconds as HH:MM:SS, with seconds rounded to the nearest whole
 * second, carrying into minutes and hours when rounding reaches 60.
 */
package com.pelbelio.news.mobile.live_xm.util;

//计时工具
public class VideoTimeUtils {

    public static String countDownTime(long times) {
        int hours = (int) (times / (1000 * 60 * 60));
        // minute is what remains after whole hours; seconds is the millisecond part below one
        // minute. For example, 125600 ms gives 0 hours, 2 minutes and 5600 ms, which rounds to 6
        // s, so the result is "00:02:06".
        int minute = (int) ((times - hours * (1000L * 60 * 60)) / (1000 * 60));
        int seconds = (int) (times % (1000 * 60));
        int second = Math.round((float) seconds / 1000);
        boolean secondsIs60 = false;
        boolean minuteIs60 = false;
        // Rounding can yield 60 s. Worked case 3599700 ms: 0 h, 59 min, and 59700 ms rounds to 60
        // s, so both flags are set; the hour becomes "01:", the minute "00:" and the second "00",
        // giving "01:00:00".
        if (minute == 59 && second == 60) {
            minuteIs60 = true;
        }
        if (second == 60) {
            secondsIs60 = true;
        }
        String hoursV = "";
        String minuteV = "";
        String secondsV = "";
        // Hours are padded to two digits only below 10, so 100 hours or more print as three
        // digits.
        if (hours >= 10) {
            if (minuteIs60) {
                hoursV = hours + 1 + ":";
            } else {
                hoursV = hours + ":";
            }
        } else if (hours == 9 && minuteIs60) {
            hoursV = "10:";
        } else if (minuteIs60) {
            hoursV = "0" + (hours + 1) + ":";
        } else {
            hoursV = "0" + hours + ":";
        }

        if (minute >= 10) {
            if (secondsIs60) {
                minuteV = minuteIs60 ? "00:" : (minute + 1) + ":";
            } else {
                minuteV = minute + ":";
            }
        } else if (minute == 9 && secondsIs60) {
            minuteV = "10:";
        } else if (secondsIs60) {
            minuteV = "0" + (minute + 1) + ":";
        } else {
            minuteV = "0" + minute + ":";
        }

        if (second >= 10 && second < 60) {
            secondsV = second + "";
        } else if (second == 60) {
            secondsV = "00";
        } else {
            secondsV = "0" + second;
        }


        return hoursV + minuteV + secondsV;
    }
}
