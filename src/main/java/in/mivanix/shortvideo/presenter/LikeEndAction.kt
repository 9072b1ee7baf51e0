/*
 * Does nothing when likeVideo's request terminates; passed to doOnTerminate.
 */
package `in`.mivanix.shortvideo.presenter

import io.reactivex.functions.Action

internal object LikeEndAction : Action {


    override fun run() {
    }
}
