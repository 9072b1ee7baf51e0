package `in`.mivanix.shortvideo.user.ui.view

/**
 * Extends AccountCallback, so implementations carry its view callbacks besides load and refresh.
 */
interface AccountPresenter: AccountCallback {

    fun load()

    fun refresh()
}
