package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

/**
 * Terminate hook for reportDownload; it does nothing on termination.
 */
internal object NoopEndAction : Action {


    override fun run() {
    }
}
