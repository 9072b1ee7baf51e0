package `in`.mivanix.shortvideo.user.ui.view

/**
 * Extends AccountCallback, so implementations carry its view callbacks besides the two steps below.
 */
interface AccountPresenter: AccountCallback {

    fun onVerifyCodeSent()

    fun onAccountInfoUpdated()
}
