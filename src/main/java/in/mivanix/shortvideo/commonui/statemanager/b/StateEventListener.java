/*
 * Callback through which a state view reports clicks.
 */
package in.mivanix.shortvideo.commonui.statemanager.b;

import android.view.View;

/**
 * 某个State界面事件的回调监听器
 */
public interface StateEventListener {
  void onEventListener(String name,View view);
}
