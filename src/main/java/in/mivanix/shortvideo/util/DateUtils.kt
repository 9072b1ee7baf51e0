/*
 * Helpers that convert between year-month-day strings and integer triples, plus a formatted string
 * for the current date. The millisecond constants are built from one another, starting at
 * SECOND_MILLIS.
 */
package `in`.mivanix.shortvideo.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    private const val SECOND_MILLIS = 1000L
    private var MINUTE_MILLIS = 60 * SECOND_MILLIS
    private var HOUR_MILLIS = 60 * MINUTE_MILLIS
    private var DAY_MILLIS = 24 * HOUR_MILLIS
    /**
     * A month is counted as 30 days and a year as 365, with no leap-day handling.
     */
    private val MONTH_MILLIS = 30 * DAY_MILLIS
    private val YEAR_MILLIS = 365 * DAY_MILLIS

    fun parseDate(date: String): IntArray {
        // "2019-09-09" gives [2019, 9, 9]. Input with fewer than three parts, or with parts that
        // are not numbers, throws instead of returning.
        val items = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val year = Integer.parseInt(items[0])
        val month = Integer.parseInt(items[1])
        val day = Integer.parseInt(items[2])
        return intArrayOf(year, month, day)
    }

    /**
     * 根据年月日返回字符串
     *
     * @param year：年份
     * @param month：月份
     * @param day：日
     * @return 字符串：例如：2019-09-09
     */
    fun formatDate(year: Int, month: Int, day: Int): String {
        // Values under 10 get a leading zero, so (2019, 9, 9) gives "2019-09-09".
        val m = if (month < 10) "0$month" else "" + month
        val d = if (day < 10) "0$day" else "" + day
        return year.toString() + "-" + m + "-" + d
    }

    /**
     * 获取当前日期
     *
     * @return 获取当前日期字符串
     */
    val todayDate: String
        get() = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
}
