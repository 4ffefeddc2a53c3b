package com.pelnelix.ventures.plugins.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Utils {
    /** A time in milliseconds, written with the pattern in the device's time zone. */
    static String formatUTC(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
