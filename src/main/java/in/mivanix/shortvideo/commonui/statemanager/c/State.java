/*
 * Contract for one screen state: attach inflates its view, getView returns it, setInfo fills it
 * from typed info, and StateViewHelper calls onShow and onHide.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import in.mivanix.shortvideo.commonui.statemanager.b.StateEventListener;

public interface State<T extends StateInfo> {
    /**
     * 为该State 关联一个 View,将相应layout inflate到<code>container</code>参数指定的ViewGroup
     *
     * @param context   用于inflate的Context
     * @param container 需要添加到的容器
     */
    void attach(Context context, ViewGroup container);

    View getView();

    void setInfo(T extra);

    void setListener(StateEventListener listener);

    void onShow();

    void onHide();

    /**
     * Used as the registry key.
     */
    String getName();

}
