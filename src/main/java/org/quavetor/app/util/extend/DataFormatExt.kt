/*
 * Formats nullable numbers and timestamp strings for display, mapping null and zero to fixed
 * defaults and turning a time string into a coarse elapsed-time label.
 */
package org.quavetor.app.util.extend

import java.util.Calendar
import org.quavetor.lib.utils.extends_.toTime

/**
 * Null and 0.0 both give "0", so zero never renders as "0.0".
 */
fun Double?.toText(): String = this?.takeIf { it != 0.0 }?.toString() ?: "0"

fun Double?.toSymbolText(): String =
    this?.takeIf { it != 0.0 }
        ?.let {
            if (it >= 0) {//正数
                "+$it"
            } else {
                //负数
                it.toString()
            }
        }
        ?: "+0"

fun String?.toFriendlyDate(): String {
    if (isNullOrEmpty()) {
        return ""
    } else {
        val time = this!!.toTime()
        val during = System.currentTimeMillis() - time
        // Whole minutes elapsed, truncated; for example 150000 ms gives 2.
        val mins = during / (1000 * 60)

        // Buckets are checked smallest first: 90 minutes prints 1 hour, and 3000 minutes prints 2
        // days.
        return when {
            during < 1000 * 60 -> "刚刚"
            mins < 60 -> mins.toString() + "分钟前"
            mins < 60 * 24 -> (mins / 60).toString() + "小时前"
            mins < 60 * 24 * 365 -> (mins / (60 * 24)).toString() + "天前"
            else -> (mins / (60 * 24 * 365)).toString() + "年前"
        }
    }
}

/**
 * 判断给定时间戳是否为昨天
 *
 * @param timestamp 时间戳毫秒数
 * @return true=是，false=否
 */
private fun isYesterday(timestamp: Long): Boolean {
    val c = Calendar.getInstance()
    //将小时至0
    clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)
    // Midnight today moved back one day is yesterday's start; the timestamp is truncated the same
    // way, so equality means the same date.
    c.add(Calendar.DATE, -1)
    val firstOfDay = c.timeInMillis
    c.timeInMillis = timestamp
    clearCalendar(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)
    return firstOfDay == c.timeInMillis
}

private fun clearCalendar(c: Calendar, vararg fields: Int) {
    for (f in fields) {
        c[f] = 0
    }
}
