/*
 * Does nothing when deleteVideo's request is subscribed; passed to doOnSubscribe.
 */
package `in`.mivanix.shortvideo.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object DeleteStartConsumer : Consumer<Disposable> {


    override fun accept(t: Disposable) {
    }
}
