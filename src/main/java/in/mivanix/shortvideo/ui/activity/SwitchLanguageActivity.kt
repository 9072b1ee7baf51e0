/*
 * Lets the user pick English (India) or Hindi (India) as the app language and restarts the home
 * screen with it. When the screen loads, loadSavedLocale (run from initData2) reads the stored
 * language and country through SpUtils, falling back to the system locale. It marks the matching
 * row and records that locale as initialLocale. Tapping a row only changes the check marks and
 * selectedLocale. Apply calls applyLocale only when a choice differs from initialLocale; that
 * method updates the resource configuration, saves the locale, and relaunches HomeNewActivity in a
 * cleared task.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.content.Intent
import android.os.Build
import android.os.LocaleList
import android.view.View
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.util.SpUtils
import kotlinx.android.synthetic.main.activity_switch_language.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.Locale

class SwitchLanguageActivity : BaseActivity() {

    //init locale info
    private var selectedLocale: Locale? = null
    /**
     * The locale shown when the screen loaded; Apply compares against it so picking the current
     * language just closes the screen.
     */
    private var initialLocale: Locale? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_switch_language
    }

    override fun onStart() {
        super.onStart()
        // Top padding equal to the status bar height keeps the content below the status bar.
        layout_language.setPadding(0, getStatusBarHeight(this), 0, 0)
    }

    override fun initViews() {
        tv_trans_toolbar_back_icon.onClick { finish() }
        tv_trans_toolbar_right.visibility = View.VISIBLE
        tv_trans_toolbar_right.setText(R.string.mivanix_apply)
        tv_toolbar_center_title.setText(R.string.mivanix_language)
        tv_trans_toolbar_right.onClick {
            // Apply is skipped when nothing was tapped (selectedLocale null) or the tap repeats
            // the loaded locale. For example, with saved hi-IN, tapping Hindi gives an equal
            // Locale, so the screen only finishes.
            if (selectedLocale != null && !(initialLocale != null && initialLocale == selectedLocale)) {
                applyLocale()
            } else {
                finish()
            }
        }
        layout_language_eng.onClick {
            iv_english_selected.visibility = View.VISIBLE
            iv_india_selected.visibility = View.GONE
            // A row tap saves nothing; persistence happens only in applyLocale.
            selectedLocale = Locale("en", "IN")
        }
        layout_language_india.onClick {
            iv_english_selected.visibility = View.GONE
            iv_india_selected.visibility = View.VISIBLE
            selectedLocale = Locale("hi", "IN")
        }
    }

    override fun initData() {

    }

    override fun initData2() {
        loadSavedLocale()
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackScreenFrom(this,"u41","u10")
    }

    fun loadSavedLocale() {
        val language = SpUtils.getValue(this, "language", "") as? String
        val country = SpUtils.getValue(this, "country", "") as? String
        // A missing or blank saved language means no choice was ever applied, so the system
        // default is shown; from API 24 that is the first entry of the default LocaleList.
        if (language.isNullOrBlank()) {
            updateSelection(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) LocaleList.getDefault().get(0) else Locale.getDefault())
        } else {
            updateSelection(Locale(language, country))
        }
    }

    fun updateSelection(locale: Locale) {
        // Any language other than "hi" checks English. For example, a system locale of fr-FR shows
        // English but stays as initialLocale, so tapping English and Apply still applies en-IN
        // because the two differ.
        if ("hi" == locale.language) {
            iv_india_selected.visibility = View.VISIBLE
            iv_english_selected.visibility = View.GONE
        } else {
            iv_india_selected.visibility = View.GONE
            iv_english_selected.visibility = View.VISIBLE
        }
        initialLocale = locale
    }

    fun applyLocale() {
        val locale: Locale = selectedLocale ?: return
        val dm = resources.displayMetrics
        val conf = resources.configuration
        // setLocale exists from API 17; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale)
        } else {
            conf.locale = locale
        }
        resources.updateConfiguration(conf, dm)
        // These two keys are what loadSavedLocale reads the next time the screen opens.
        SpUtils.putValue(this, "language", locale.language)
        SpUtils.putValue(this, "country", locale.country)
        // AppInfo receives the string form, for example "hi_IN".
        AppInfo.getInstance().locale = locale.toString()
        // Restart the home screen in a fresh task so the new locale takes effect
        val intent = Intent(this, HomeNewActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
}
