/*
 * Does nothing when deleteVideo's request terminates; passed to doOnTerminate.
 */
package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

internal object DeleteEndAction : Action {


    override fun run() {
    }
}
