package `in`.mivanix.shortvideo.commonui.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.util.UriParams
import java.util.Locale

object UrlRouter {

    /**
     * The object itself, for callers that write UrlRouter.instance.
     */
    val instance: UrlRouter
        get() = this

    /**
     * Matching walks this list in order and takes the first prefix that fits; a path only opens an
     * activity if pathToActivity also has an entry for it.
     */
    private val routePaths: List<String> = listOf(
        "/user/account",
        "/user/relation",
        "/app/mainTab",
        "/user/message",
        "/my/settings",
        "/settings/language",
        "/web/webpage",
        "/video/VideoContainer",
        "/video/set",
        "/my/profile",
        "/account/login",
        "/record/shoot",
        "/my/bindMobile",
        "/recommend/hashtag",
        "/recommend/hot_hashtag",
        "/user/draft"
    )
    /**
     * An anonymous HashMap subclass fills its entries once in an init block; two login paths share
     * LoginActivity and both hashtag paths share HotHashTagActivity.
     */
    private val pathToActivity: HashMap<String?, String?> =
        object : HashMap<String?, String?>() {
            init {
                put(
                    "/video/VideoContainer",
                    "in.mivanix.shortvideo.ui.activity.VideoPlayListActivity"
                )
                put("/user/account", "in.mivanix.shortvideo.ui.activity.UserCenterActivity")
                put("/user/relation", "in.mivanix.shortvideo.ui.activity.RelationActivity")
                put("/app/mainTab", "in.mivanix.shortvideo.ui.activity.HomeNewActivity")
                put("/my/settings", "in.mivanix.shortvideo.ui.activity.SettingActivity")
                put("/user/message", "in.mivanix.shortvideo.ui.activity.MessageActivity")
                put(
                    "/recommend/hot_hashtag",
                    "in.mivanix.shortvideo.ui.activity.HotHashTagActivity"
                )
                put("/video/set", "in.mivanix.shortvideo.ui.activity.VideoSetActivity")
                put(
                    "/settings/language",
                    "in.mivanix.shortvideo.ui.activity.SwitchLanguageActivity"
                )
                put("/account/login", "in.mivanix.shortvideo.user.ui.LoginActivity")
                put("/my/bindMobile", "in.mivanix.shortvideo.user.ui.LoginActivity")
                put("/my/profile", "in.mivanix.shortvideo.user.ui.UserProfileActivity")
                put("/web/webpage", "in.mivanix.shortvideo.web.WebActivity")
                put("/recommend/hashtag", "in.mivanix.shortvideo.ui.activity.HotHashTagActivity")
                put("/user/draft", "in.mivanix.shortvideo.ui.activity.MyStuffsActivity")
            }
        }
    private val fallbackPaths: List<String> = ArrayList()

    fun openUrl(context: Context?, url: String?) {
        // Such URLs do nothing at all, and no fallback is opened.
        if (isU18MainTab(url)) {
            return
        }
        startActivitySafe(
            context,
            buildIntent(context, url)
        )
    }

    fun openUrlForResult(activity: Activity?, url: String?, requestCode: Int) {
        if (isU18MainTab(url)) {
            return
        }
        startActivityForResultSafe(
            activity,
            buildIntent(activity, url),
            requestCode
        )
    }

    /**
     * Both substrings may appear anywhere and are case-sensitive; "/app/mainTab?mode=u18" returns
     * true.
     */
    fun isU18MainTab(url: String?): Boolean {
        return url != null && url.contains("/app/mainTab") && url.contains("u18")
    }

    fun buildIntent(context: Context?, url: String?): Intent? {
        // The check ignores case and also covers https. Web links skip the route table and get
        // FLAG_ACTIVITY_NEW_TASK only when the context is not an Activity.
        if (url != null && url.lowercase(Locale.getDefault()).startsWith("http")) {
            val intent = Intent()
            intent.setClassName(context?.packageName ?: "", "in.mivanix.shortvideo.web.WebActivity")
            intent.putExtra(IntentConstants.KEY_H5_URL, url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        } else if (context == null || !TextUtils2.isNotBlank(
                url
            )
        ) {
            return null
        } else {
            // An unmatched URL yields "", which has no table entry, so the method returns null.
            val playPath = extractRoutePath(url)
            if (pathToActivity[playPath] == null) {
                return null
            }
            val result = Intent()
            result.data = Uri.parse(url)
            result.setClassName(context.packageName, pathToActivity[playPath].toString())
            result.putExtras(buildExtras(url))
            // Assigning flags replaces any earlier ones, and a routed intent always gets
            // FLAG_ACTIVITY_NEW_TASK, whatever kind the context is.
            result.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return result
        }
    }

    fun extractRoutePath(url: String?): String? {
        if (TextUtils2.isBlank(url)) {
            return ""
        }

        // togetuapp:// 格式
        if (url != null && url.startsWith("togetuapp://")) {
            for (pathStr in routePaths) {
                if (url.startsWith("togetuapp:/$pathStr")) {
                    return pathStr
                }
            }
        } else if (url != null && url.startsWith("/")) {
            for (pathStr in routePaths) {
                if (url.startsWith(pathStr)) {
                    return pathStr
                }
            }
        }

        return ""
    }

    /**
     * The whole URL goes in as "nextUrl". Query values are then added as extras; blank values are
     * skipped, and a key seen twice keeps its later value.
     */
    fun buildExtras(nextUrl: String?): Bundle {
        val extras = Bundle()
        extras.putString("nextUrl", nextUrl)
        val nextUrlContent = extractBracketContent(nextUrl)
        val params = parseQueryParams(nextUrl, nextUrlContent)
        for ((key, value) in params!!) {
            if (TextUtils2.isNotBlank(value)) {
                extras.putString(key, value)
            }
        }

        return extras
    }

    private fun startActivityForResultSafe(
        activity: Activity?,
        intent: Intent?,
        requestCode: Int
    ) {
        if (activity == null || intent == null) {
            return
        }
        activity.startActivityForResult(intent, requestCode)
    }

    private fun startActivitySafe(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        context.startActivity(intent)
    }

    fun isRoutePath(url: String?): Boolean {
        if (url != null && routePaths.isNotEmpty()) {
            for (pathStr in routePaths) {
                if (url.startsWith(pathStr)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Takes everything between the first '{' and the last '}', so "a{b}c{d}" yields "b}c{d" and
     * "{}" yields "". It returns null when a brace is missing or '}' comes before '{'.
     */
    fun extractBracketContent(nextUrl: String?): String? {
        if (nextUrl == null) {
            return null
        }

        val first = nextUrl.indexOf('{')
        val last = nextUrl.lastIndexOf('}')

        if (first < 0 || last - 1 < first) {
            return null
        }

        return nextUrl.substring(first + 1, last)
    }


    /**
     * With bracket content, the exact text "&nextUrl={content}" is removed before parsing, so
     * "/my/profile?id=3&nextUrl={/a?b=1}" yields only id=3. If the braces are not introduced by
     * "&nextUrl=", nothing is removed.
     */
    fun parseQueryParams(
        nextUrl: String?,
        nextUrlContent: String?
    ): MutableMap<String?, String?>? {
        return if (nextUrlContent == null || nextUrlContent.isBlank()) {
            UriParams.queryParams(Uri.parse(nextUrl))
        } else {
            val paramsStr = nextUrl?.replace("&nextUrl={$nextUrlContent}", "")
            UriParams.queryParams(Uri.parse(paramsStr))
        }
    }
}
