/*
 * Does nothing when reportVideoWatch's request terminates; passed to doOnTerminate.
 */
package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

internal object ReportEndAction : Action {


    override fun run() {
    }
}
