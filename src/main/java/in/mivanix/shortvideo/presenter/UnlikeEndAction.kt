package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

/**
 * Terminate hook for dislikeVideo; it does nothing on termination.
 */
internal object UnlikeEndAction : Action {
    override fun run() {
    }


}
