/*
 * Extends the success flag with a callback name and an account, both starting null.
 */
package `in`.mivanix.shortvideo.web.jsbridge.bean

import `in`.mivanix.shortvideo.network.response.bean.Account

class JsUserInfoCallback : BaseJsCallback() {
    var callback:String? = null
    var userInfo: Account? = null
}
