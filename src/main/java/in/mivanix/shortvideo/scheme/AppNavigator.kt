/*
 * Routes a URL or action string to an in-app or external Activity launch. handleUrl and
 * handleUrlForResult classify the URL through NavigatorUtil, then send web links to handleH5,
 * in-app scheme links to handleMivaNixUrl or its for-result form, and other links to
 * startAndroidActivity. In-app launches end in a handleAction or handleActionForResult overload,
 * which builds an Intent restricted to this app's package. A target implementing
 * AppNavigatorListener gets login requests instead of a launch. Each method reports success as a
 * Boolean and catches launch exceptions.
 */
package `in`.mivanix.shortvideo.scheme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.util.Base64Utils

/**
 * App页面跳转
 */

object AppNavigator {

    /**
     * A navigation target implements this to be told that a link needs login; the navigating
     * method then returns false without launching anything.
     */
    interface AppNavigatorListener {
        fun needLogin(needLogin: Boolean)
    }

    /**
     * 页面跳转
     * html scheme 或者 base64编码 scheme
     */
    fun handleUrl(context: Context, url: String, target: Any?): Boolean {
        val urlType = NavigatorUtil.getUrlType(url)
        // Null and plain-text URLs are not links, so nothing launches and the result is false.
        return if (urlType == NavigatorUtil.URI_NULL || urlType == NavigatorUtil.URI_PLAIN_TEXT) {
            false
        } else {
            when (urlType) {
                //html 链接跳转
                NavigatorUtil.URI_COMMON_WEB -> handleH5(context, url, target)
                //tgt链接跳转
                NavigatorUtil.URI_MIVANIX -> handleMivaNixUrl(context, url, target)
                //其他链接跳转
                NavigatorUtil.URI_OTHER -> startAndroidActivity(url, target)
                else -> false
            }
        }
    }

    /**
     * Routes like handleUrl, but only scheme links start for a result with requestCode; web and
     * other links ignore requestCode and start normally.
     */
    fun handleUrlForResult(context: Context, url: String, requestCode: Int, target: Any): Boolean {
        val urlType = NavigatorUtil.getUrlType(url)
        return if (urlType == NavigatorUtil.URI_NULL || urlType == NavigatorUtil.URI_PLAIN_TEXT) {
            false
        } else {
            when (urlType) {
                //html 链接跳转
                NavigatorUtil.URI_COMMON_WEB -> handleH5(context, url, target)
                //tgt链接跳转
                NavigatorUtil.URI_MIVANIX -> handleMivaNixUrlForResult(context, url, requestCode, target)
                //其他链接跳转
                NavigatorUtil.URI_OTHER -> startAndroidActivity(url, target)
                else -> false
            }
        }
    }


    /**
     * 跳转到其他Activity
     */

    fun startAndroidActivity(url: String, target: Any?): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        // If the target is not an AppNavigatorListener, a link that needs login still opens.
        val needLogin = NavigatorUtil.urlNeedLogin(url)
        if (needLogin && target is AppNavigatorListener) {
            target.needLogin(needLogin)
            return false
        }
        val uri: Uri?
        try {
            uri = Uri.parse(url)
        } catch (e: Exception) {
            return false
        }

        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The application context is not an Activity, so starting an Activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // Any failure, such as no installed Activity handling the URI, gives false.
            AppInfo.getInstance().application.startActivity(intent)
        } catch (ignore: Exception) {
            return false
        }

        return true
    }

    /**
     * 处理h5界面跳转
     */
    private fun handleH5(context: Context, url: String, target: Any?): Boolean {
        val needLogin = NavigatorUtil.urlNeedLogin(url)
        if (needLogin && target is AppNavigatorListener) {
            target.needLogin(needLogin)
            return false
        }

        val bundle = Bundle()
        // The URL travels as an extra under KEY_H5_URL to whichever in-app Activity answers
        // ACTION_OPEN_URL.
        bundle.putString(IntentConstants.KEY_H5_URL, url)
        return handleAction(context, SchemeAction.ACTION_OPEN_URL, bundle)
    }

    /**
     * 处理H5之外普通的界面跳转
     */
    private fun handleMivaNixUrl(context: Context, url: String, target: Any?): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val uri: Uri?
        try {
            uri = Uri.parse(url)
        } catch (e: Exception) {
            return false
        }

        if (uri == null) {
            return false
        }

        // A link that needs login goes back to the target only; it opens after the login.
        val needLogin = NavigatorUtil.urlNeedLogin(url)
        if (needLogin && target is AppNavigatorListener) {
            target.needLogin(needLogin)
            return false
        }

        // An H5-page scheme link is unwrapped first; any other link falls through to the generic
        // action path.
        return if (handleHomeAction(context, url, target)) {
            true
        } else {
            var action = ""
            if (uri.path != null && uri.path.length > 0) {
                // The action is the path without its leading slash or inner slashes, e.g.
                // "/user/detail" becomes "userdetail".
                action = uri.path.substring(1).replace("/", "")
            }
            // Query parameters become the Intent extras through NavigatorUtil.getParams.
            handleAction(context, action, NavigatorUtil.getParams(uri))
        }
    }

    /**
     * Returns true only when the path names ACTION_PATH_H5_PAGE and handleH5 launches; any
     * exception inside, such as from a null path, is caught and gives false.
     */
    private fun handleHomeAction(context: Context, url: String, target: Any?): Boolean {
        val uri: Uri?
        try {
            uri = Uri.parse(url)
        } catch (e: Exception) {
            return false
        }

        if (uri == null) {
            return false
        }

        try {
            val action = uri.path.substring(1).replace("/", "")
            if (SchemeAction.ACTION_PATH_H5_PAGE == action) {
                val paramUrl = uri.getQueryParameter(SchemeAction.ACTION_OPEN_URL)
                // The query value may be Base64 text or a plain URL: an empty decode result falls
                // back to the raw value.
                val decode = String(Base64Utils.decode(paramUrl))
                if (decode.isEmpty()) {
                    return handleH5(context, paramUrl, target)
                } else {
                    return handleH5(context, decode, target)
                }
            }
        } catch (ignore: Exception) {
        }

        return false
    }

    /**
     * Unlike handleMivaNixUrl, this does no H5-page unwrapping, and a non-Activity context gives
     * false because only an Activity can start for a result.
     */
    private fun handleMivaNixUrlForResult(context: Context, url: String, requestCode: Int, target: Any): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }

        val needLogin = NavigatorUtil.urlNeedLogin(url)
        if (needLogin && target is AppNavigatorListener) {
            target.needLogin(needLogin)
            return false
        }

        val uri: Uri?
        try {
            uri = Uri.parse(url)
        } catch (e: Exception) {
            return false
        }

        if (uri == null) {
            return false
        }

        var action = ""
        if (uri.path != null && uri.path.length > 0) {
            action = uri.path.substring(1).replace("/", "")
        }
        val params = NavigatorUtil.getParams(uri)

        return if (context is Activity) {
            handleActionForResult(context, action, requestCode, params)
        } else {
            false
        }

    }


    /**
     * 页面跳转
     */
    fun handleAction(context: Context, action: String?): Boolean {
        // Delegates with no extras and no flags.
        return handleAction(context, action, null as Bundle?, 0)
    }

    fun handleAction(context: Context, action: String?, bundle: Bundle): Boolean {
        return handleAction(context, action, bundle, 0)
    }

    /**
     * Core launcher: builds an implicit Intent for the action, limits it to this app's package,
     * and adds the optional extras and flags. It returns false on an empty action or a failed
     * launch.
     */
    fun handleAction(context: Context, action: String?, bundle: Bundle? = null, flags: Int = 0): Boolean {
        if (action.isNullOrEmpty()) {
            return false
        }

        val intent = Intent(action).also {
            it.setPackage(AppInfo.getInstance().packageName)
            bundle?.let { bundle -> it.putExtras(bundle) }

            if (flags != 0) {
                it.addFlags(flags)
            }

            if (SchemeAction.ACTION_HOME == action) {
                // Home clears the activities above an existing home instance instead of stacking a
                // new copy on top.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        try {
            if (context is Activity) {
                context.startActivity(intent)
            } else {
                // A non-Activity context cannot start an Activity without FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            return true
        } catch (exception: Exception) {
            return false
        }
    }

    /**
     * Fragment form of handleAction; unlike the Context form, it adds no extra flags for
     * ACTION_HOME.
     */
    fun handleAction(fragment: Fragment, action: String?, bundle: Bundle? = null, flags: Int = 0): Boolean {
        if (action.isNullOrEmpty()) {
            return false
        }
        val intent = Intent(action).also {
            it.setPackage(AppInfo.getInstance().packageName)
            bundle?.let {b->it.putExtras(b)}
            if (flags != 0) it.addFlags(flags)
        }
        return try {
            fragment.startActivity(intent)
            true
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Activity for-result launch; ACTION_HOME gets NEW_TASK and CLEAR_TOP, as in the Context
     * handleAction.
     */
    fun handleActionForResult(activity: Activity, action: String?, reqCode: Int, bundle: Bundle? = null, flags: Int = 0): Boolean {
        if (action.isNullOrEmpty())
            return false
        val intent = Intent(action).also {
            it.setPackage(AppInfo.getInstance().packageName)
            bundle?.let { b -> it.putExtras(b) }
            if (flags != 0) it.addFlags(flags)

            if (SchemeAction.ACTION_HOME == action) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
        return try {
            activity.startActivityForResult(intent, reqCode)
            true
        } catch (exception: Exception) {
            false
        }
    }

    /**
     * Fragment for-result launch; here ACTION_HOME gets CLEAR_TASK instead of CLEAR_TOP, so the
     * target task is emptied before home starts.
     */
    fun handleActionForResult(fragment: Fragment, action: String?, reqCode: Int, bundle: Bundle? = null, flags: Int = 0): Boolean {
        if (action.isNullOrEmpty())
            return false
        val intent = Intent(action).also {
            it.setPackage(AppInfo.getInstance().packageName)
            bundle?.let { b -> it.putExtras(b) }
            if (flags != 0) it.addFlags(flags)

            if (SchemeAction.ACTION_HOME == action) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
        return try {
            fragment.startActivityForResult(intent, reqCode)
            true
        } catch (exception: Exception) {
            false
        }
    }

    fun handleAction(fragment: Fragment, action: String?): Boolean {
        return handleAction(fragment, action, null, 0)
    }

    fun handleAction(fragment: Fragment, action: String?, bundle: Bundle?): Boolean {
        return handleAction(fragment, action, bundle, 0)
    }

    /**
     * This and the short overloads around it fill in a null bundle and zero flags.
     */
    fun handleActionForResult(activity: Activity, action: String?, reqCode: Int): Boolean {
        return handleActionForResult(activity, action, reqCode, null, 0)
    }

    fun handleActionForResult(activity: Activity, action: String?, reqCode: Int, bundle: Bundle?): Boolean {
        return handleActionForResult(activity, action, reqCode, bundle, 0)
    }

    fun handleActionForResult(fragment: Fragment, action: String?, reqCode: Int): Boolean {
        return handleActionForResult(fragment, action, reqCode, null, 0)
    }

    fun handleActionForResult(fragment: Fragment, action: String?, reqCode: Int, bundle: Bundle?): Boolean {
        return handleActionForResult(fragment, action, reqCode, bundle, 0)
    }


}
