package `in`.mivanix.shortvideo.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Subscribe hook for reportDownload; it does nothing on subscription.
 */
internal object SubscribeNoopConsumer : Consumer<Disposable> {


    override fun accept(t: Disposable) {
    }
}
