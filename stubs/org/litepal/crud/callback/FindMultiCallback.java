// Stand-in for LitePal's org.litepal.crud.callback.FindMultiCallback.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {
    <T> void onFinish(List<T> t);
}
