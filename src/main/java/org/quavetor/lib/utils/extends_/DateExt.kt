/*
 * Converts between millisecond timestamps and date text with SimpleDateFormat in the device's
 * default time zone and locale; parse failures give 0 or an empty string instead of throwing.
 */
package org.quavetor.lib.utils.extends_

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date

fun Long.toPatternDate(pattern: String) : String {
    val sdf = SimpleDateFormat(pattern)
    return sdf.format(this)
}

/**
 * Parses only the "yyyy-MM-dd HH:mm:ss" form; empty text returns 0 without parsing.
 */
fun String.toTime(): Long{
    var time = 0L
    if (!TextUtils.isEmpty(this)) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(this)
            time = date.time
        } catch (e: Exception) {
        }
    }
    return time
}

fun String.toTime(pattern: String): Long{
    var time = 0L
    if (!TextUtils.isEmpty(this)) {
        try {
            val sdf = SimpleDateFormat(pattern)
            val date = sdf.parse(this)
            time = date.time
        } catch (e: Exception) {
        }
    }
    return time
}

/**
 * Reformats text in "yyyy-MM-dd HH:mm:ss" form into pattern, e.g. with "HH:mm" it keeps just the
 * hour and minute.
 */
fun String?.toPatternDate(pattern: String) : String {

    if (TextUtils.isEmpty(this)) {
        return ""
    } else {
        var datestr = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(this)
            val time = date.time
            datestr = time.toPatternDate(pattern)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return datestr
    }
}

fun Long.toDateText() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(this))

/**
 * The quoted T is literal and no zone offset is written.
 */
fun Long.toServerDateString() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date(this))
