/*
 * Does nothing when reportVideoWatch's request is subscribed; passed to doOnSubscribe.
 */
package `in`.mivanix.shortvideo.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object ReportStartConsumer : Consumer<Disposable> {


    override fun accept(s: Disposable) {
    }
}
