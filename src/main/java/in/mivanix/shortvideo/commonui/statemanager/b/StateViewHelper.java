package in.mivanix.shortvideo.commonui.statemanager.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import in.mivanix.shortvideo.commonui.statemanager.c.State;

public class StateViewHelper {
  /**
   * 将目标State的 layout resID 指定的布局inflate为View，然后add到container中。
   * @return false if error occurs
   */
  public static boolean show(Context context, ViewGroup container, State state) {
    if (state == null || container == null) return false;
    View view = state.getView();
    if (view == null) {
      state.attach(context, container);
      view = state.getView();
      if (view == null) {
        return false;
      }
    }
    // 宽高强制置为MATCH_PARENT
    ViewGroup.LayoutParams params = container.getLayoutParams();
    if (params == null) {
      params = new ViewGroup.LayoutParams(-1, -1);
    }
    // A copy, so the container keeps its own size and the state view does not share its params.
    params = new ViewGroup.LayoutParams(params);
    params.width = -1;
    params.height = -1;
    // Adding a view that already has a parent throws, so it is only added when it is detached.
    if (container.indexOfChild(view) < 0 && view.getParent() == null) {
      container.addView(view, params);
    }
    state.getView().setVisibility(View.VISIBLE);
    state.onShow();
    return true;
  }


  /**
   * 将目标State的 view 设置GONE
   * @return false if error occurs
   */
  public static boolean hide(State state) {
    // Returns false for a state that was never attached.
    if (state == null || state.getView() == null) {
      return false;
    }
    state.getView().setVisibility(View.GONE);
    state.onHide();
    return true;
  }

}
