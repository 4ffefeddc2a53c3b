package hlhj.fhp.burst

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /**
     * How long ago a time in seconds since 1970 was: "刚刚" under a minute, then minutes, hours
     * and days ago; from 30 days on the date itself ("2024-03-01").
     */
    fun convertTimeToFormat(timeStamp: Long): String {
        val seconds = System.currentTimeMillis() / 1000 - timeStamp
        return when {
            seconds < 60 -> "刚刚"
            seconds < 3600 -> "${seconds / 60}分钟前"
            seconds < 24 * 3600 -> "${seconds / 3600}小时前"
            seconds < 30 * 24 * 3600 -> "${seconds / (24 * 3600)}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timeStamp * 1000))
        }
    }
}
