/*
 * Runs a 30-second countdown on an RxJava interval and returns its Disposable, which stops it
 * early. The listener gets onStart when subscribed, then onTick for 30 down to 1, then onFinish,
 * with ticks delivered on the Android main thread.
 */
package in.mivanix.shortvideo.user.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class Countdown {

    public static Disposable start(final CountdownListener listener) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(31)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (listener != null) {
                        listener.onStart();
                    }
                })
                .map(aLong -> 30 - aLong)
                .subscribe(aLong -> {
                    if(aLong==0){
                        if (listener != null) {
                            listener.onFinish();
                        }
                    } else{
                        if (listener != null) {
                            listener.onTick(aLong);
                        }
                    }
                });
    }

    public interface CountdownListener {

        public void onStart();

        public void onTick(long seconds);

        public void onFinish();
    }
}
