/*
 * Declares overloads for running a named JavaScript method, optionally with a result callback or
 * parameters.
 */
package `in`.mivanix.shortvideo.web.jsbridge

import android.webkit.ValueCallback

interface IWebviewHelper {
    fun executeJsMethod(method: String)
    fun executeJsMethod(method: String, jsCallback: ValueCallback<String?>)
    fun executeJsMethod(method: String, paramsObj: Any)
    fun executeJsMethod(method: String, params: String)
}
