package `in`.mivanix.shortvideo.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object BirthdayUtil {
    private const val FACEBOOK_FORMAT = "MM/dd/yyyy"
    private const val APP_FORMAT = "yyyy-MM-dd"

    /**
     * True for a full birthday as Facebook gives it, "MM/dd/yyyy".
     */
    @JvmStatic
    fun isValid(birthday: String?): Boolean {
        if (birthday.isNullOrEmpty()) return false
        return try {
            val format = SimpleDateFormat(FACEBOOK_FORMAT, Locale.US)
            format.isLenient = false
            format.parse(birthday)
            true
        } catch (e: ParseException) {
            false
        }
    }

    /**
     * "MM/dd/yyyy" as the app's "yyyy-MM-dd"; anything else comes back unchanged.
     */
    @JvmStatic
    fun format(birthday: String?): String {
        if (!isValid(birthday)) return birthday ?: ""
        val date = SimpleDateFormat(FACEBOOK_FORMAT, Locale.US).parse(birthday)
        return SimpleDateFormat(APP_FORMAT, Locale.US).format(date)
    }

    /**
     * Seconds as "m:ss" (or "h:mm:ss" from one hour on): 65 gives "1:05".
     */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        val s = Math.max(seconds, 0)
        val hours = s / 3600
        val minutes = s % 3600 / 60
        val secs = s % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        else String.format(Locale.US, "%d:%02d", minutes, secs)
    }
}
