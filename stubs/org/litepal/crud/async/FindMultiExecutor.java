// Stand-in for LitePal's org.litepal.crud.async.FindMultiExecutor: hands the rows of an async find
// to the listener on the main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;

public class FindMultiExecutor {

    private final List<?> rows;

    public FindMultiExecutor(List<?> rows) {
        this.rows = rows;
    }

    public void listen(final FindMultiCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                callback.onFinish(rows);
            }
        });
    }
}
