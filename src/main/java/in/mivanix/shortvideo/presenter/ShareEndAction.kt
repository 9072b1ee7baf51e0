package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

/**
 * Terminate hook for reportShare; it does nothing on termination.
 */
internal object ShareEndAction : Action {
    override fun run() {
    }


}
