package `in`.mivanix.shortvideo.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Subscribe hook for dislikeVideo; no loading indicator is shown.
 */
internal object UnlikeStartConsumer : Consumer<Disposable> {


    override fun accept(t: Disposable) {
    }
}
