package `in`.mivanix.shortvideo.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.mivanix.shortvideo.model.KeyValue

/**
 * The app's event and screen tracking. Everything goes to Firebase Analytics once init has run;
 * before that, calls are dropped.
 */
class Analytics private constructor() {

    private var firebase: FirebaseAnalytics? = null

    fun init(context: Context, channel: String?, utdid: String?) {
        firebase = FirebaseAnalytics.getInstance(context)
        firebase?.setUserId(utdid)
        firebase?.setUserProperty("channel", channel)
    }

    fun logEvent(name: String) {
        firebase?.logEvent(name, null)
    }

    /** Same as logEvent. */
    fun trackEvent(name: String) = logEvent(name)

    /** Same as logEvent. */
    fun selectEvent(name: String) = logEvent(name)

    fun logEventWithParams(name: String, vararg params: KeyValue) {
        firebase?.logEvent(name, toBundle(params))
    }

    fun logVideoEvent(name: String, mediaId: String?) {
        firebase?.logEvent(name, Bundle().apply { putString("media_id", mediaId) })
    }

    fun trackScreenFrom(activity: Activity?, page: String, from: String?) {
        trackScreenWithParams(activity, page, from)
    }

    /**
     * Reports the page as the current screen and logs a page event carrying the page it was
     * opened from plus the given parameters.
     */
    fun trackScreenWithParams(activity: Activity?, page: String, from: String?, vararg params: KeyValue) {
        if (activity != null) {
            firebase?.setCurrentScreen(activity, page, null)
        }
        firebase?.logEvent(page, toBundle(params).apply { putString("from", from) })
    }

    private fun toBundle(params: Array<out KeyValue>) = Bundle().apply {
        params.forEach { putString(it.key, it.value.toString()) }
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }
}
