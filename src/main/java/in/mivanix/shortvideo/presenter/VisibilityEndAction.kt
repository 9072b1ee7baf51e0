/*
 * Does nothing when setVideoVisibility's request terminates; passed to doOnTerminate.
 */
package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

internal object VisibilityEndAction : Action {
    override fun run() {
    }


}
