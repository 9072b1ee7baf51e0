/*
 * Text and number helpers for display. They provide a blank test that also counts the text "null"
 * as blank, and compact counts with K, M and B suffixes. They also build relative "time ago"
 * labels from string resources and parse numbers in the device locale. TextUtils2 republishes them
 * as static methods for Java callers.
 */
package `in`.mivanix.shortvideo.text

import android.text.format.DateUtils
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.util.StringResourceHelper
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.text.isBlank as isWhitespaceOnly

/**
 * Null, empty, whitespace-only and "null" in any letter case are blank. For example, " " and
 * "NULL" give true and "a" gives false. The stdlib isBlank is imported under another name so this
 * extension does not call itself.
 */
fun String?.isBlank() = (this == null || this.length == 0) || (this?.isWhitespaceOnly() ?: true) || this.equals(
    "null",
    ignoreCase = true
)

/**
 * Null gives false. Any other string gives the negation of the extension isBlank above.
 */
fun String?.isNotBlank(): Boolean {
    return if (null != this) !this.isBlank() else false
}

/**
 * FLOOR rounding with one fraction digit truncates, so 1999 gives 1.9K, 1500000 gives 1.5M and 999
 * stays 999. Grouping size 0 leaves out thousands separators, and the decimal mark follows the
 * default locale. Negative numbers take the first branch and print unchanged.
 */
fun formatCount(number: Long): String {
    val value = number.toDouble()
    val df = DecimalFormat()

    df.maximumFractionDigits = 1
    df.setGroupingSize(0)
    df.setRoundingMode(RoundingMode.FLOOR)

    val returnStr: String

    if (number <= 999) {
        returnStr = number.toString()
    } else if (1000 <= number && 999999 >= number) {
        returnStr = df.format(value / 1000f) + "K"
    } else if (1000000 <= number && 999999999 >= number) {
        returnStr = df.format(value / 1000000f) + "M"
    } else {
        returnStr = df.format(value / 1000000000f) + "B"
    }

    return returnStr
}

/**
 * A null receiver gives timeDiff 0 and the one-second label. Past 365 days (31536000000 ms) the
 * result is dd/MM/yyyy, and past a week it is dd/MM. Otherwise it is the largest whole unit among
 * days, hours, minutes and seconds. For example, 90 minutes gives the one-hour label. Comparisons
 * are strict, so exactly 24 hours gives the n-hours string with 24.
 */
fun Long?.formatTimeAgo(): String {
    val timeDiff = if (this != null) System.currentTimeMillis() - this else 0L
    if (timeDiff > 31536000000L) {
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // SimpleDateFormat.format accepts the Long as epoch milliseconds.
        return format.format(this)
    } else if (timeDiff > DateUtils.WEEK_IN_MILLIS) {
        val format = SimpleDateFormat("dd/MM", Locale.getDefault())
        return format.format(this)
    } else {
        val durationStr: String
        val duration: Long
        if (timeDiff > DateUtils.DAY_IN_MILLIS) {
            duration = timeDiff / DateUtils.DAY_IN_MILLIS
            durationStr = if (duration == 1L)
                StringResourceHelper.getStringResource("mivanix_1_day_ago")
            else
                java.lang.String.format(
                    StringResourceHelper.getStringResource("mivanix_n_days_ago"),
                    duration.toInt()
                )
        } else if (timeDiff > DateUtils.HOUR_IN_MILLIS) {
            duration = timeDiff / DateUtils.HOUR_IN_MILLIS
            durationStr = if (duration == 1L)
                StringResourceHelper.getStringResource("mivanix_1_hour_ago")
            else
                java.lang.String.format(
                    StringResourceHelper.getStringResource("mivanix_n_hours_ago"),
                    duration.toInt()
                )
        } else if (timeDiff > DateUtils.MINUTE_IN_MILLIS) {
            duration = timeDiff / DateUtils.MINUTE_IN_MILLIS
            durationStr = if (duration == 1L)
                StringResourceHelper.getStringResource("mivanix_1_minute_ago")
            else
                java.lang.String.format(
                    StringResourceHelper.getStringResource("mivanix_n_minutes_ago"),
                    duration.toInt()
                )
        } else if (timeDiff > DateUtils.SECOND_IN_MILLIS) {
            duration = timeDiff / DateUtils.SECOND_IN_MILLIS
            durationStr = if (duration == 1L)
                StringResourceHelper.getStringResource("mivanix_1_second_ago")
            else
                java.lang.String.format(
                    StringResourceHelper.getStringResource("mivanix_n_seconds_ago"),
                    duration.toInt()
                )
        } else {
            // Differences of one second or less, including future times, land here.
            durationStr =
                StringResourceHelper.getStringResource("mivanix_1_second_ago")
        }

        return durationStr
    }
}

//Regional / localized number format
fun String?.parseNumber(): Float {
    // This isBlank is the extension above, so "null" and whitespace also give 0. NumberFormat
    // follows the default locale and parses the leading numeric prefix, so "1,5" gives 1.5 where
    // comma is the decimal mark. Unparseable text is logged and gives 0.
    if (!isBlank()) {
        try {
            return NumberFormat.getInstance().parse(this!!).toFloat()
        } catch (e: Exception) {
            Logger.instance.logError(e)
        }

    }
    return 0f
}

/**
 * The same helpers for callers that name them as TextUtils2.xxx(…) (Kotlin and Java).
 */
object TextUtils2 {
    @JvmStatic
    fun isBlank(s: String?): Boolean = s.isBlank()

    @JvmStatic
    fun isNotBlank(s: String?): Boolean = s.isNotBlank()

    /**
     * Only null and "" are empty (unlike isBlank).
     */
    @JvmStatic
    fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()

    @JvmStatic
    fun formatCount(number: Long): String = `in`.mivanix.shortvideo.text.formatCount(number)

    @JvmStatic
    fun formatTimeAgo(time: Long?): String = time.formatTimeAgo()
}
