package `in`.mivanix.shortvideo.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Subscribe hook for reportShare; no loading indicator is shown.
 */
internal object ShareStartConsumer : Consumer<Disposable> {


    override fun accept(t: Disposable) {
    }
}
