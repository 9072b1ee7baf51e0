/*
 * Does nothing when reportVideoAction's request terminates; passed to doOnTerminate.
 */
package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

internal object ActionEndAction : Action {


    override fun run() {
    }
}
