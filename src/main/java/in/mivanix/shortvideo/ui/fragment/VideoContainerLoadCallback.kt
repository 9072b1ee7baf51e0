/*
 * A LoginCallback with empty handlers that can be built only from within this module.
 */
package `in`.mivanix.shortvideo.ui.fragment

import `in`.mivanix.shortvideo.network.login.LoginCallback

class VideoContainerLoadCallback internal constructor() : LoginCallback {
    override fun onLoginSuccess() {
    }

    override fun onLoginFail() {
    }
}
