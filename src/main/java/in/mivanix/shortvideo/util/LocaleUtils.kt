package `in`.mivanix.shortvideo.util

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The language chosen on the language screen, saved as "language" and "country" in SpUtils.
 */
object LocaleUtils {

    /**
     * The saved locale, or null when none was chosen.
     */
    @JvmStatic
    fun getSavedLocale(context: Context): Locale? {
        val language = SpUtils.getValue(context, "language", "") as? String
        val country = SpUtils.getValue(context, "country", "") as? String
        return if (language.isNullOrBlank()) null else Locale(language, country ?: "")
    }

    /**
     * Puts the saved locale into the context's resources; without one the system locale stays.
     */
    fun applyLocale(context: Context) {
        val locale = getSavedLocale(context) ?: return
        val resources = context.resources
        val conf = resources.configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale)
        } else {
            conf.locale = locale
        }
        resources.updateConfiguration(conf, resources.displayMetrics)
    }
}
