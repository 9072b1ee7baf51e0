/*
 * Common base for states. attach stores the Context and container, inflates the subclass's layout
 * and passes the root to bindViews. setInfo and setListener only store values, and onShow and
 * onHide do nothing.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.mivanix.shortvideo.commonui.statemanager.b.StateEventListener;

public abstract class BaseState<T extends StateInfo> implements State<T> {
  protected View view;
  protected Context context;
  protected StateEventListener listener;
  protected ViewGroup container;
  protected T info;
  /**
   * 被加载时候的回调，在{@link #attach(Context, ViewGroup)}方法中被调用
   * @param view
   */
  protected abstract void bindViews(View view);
  /**
   * @return 状态界面的布局ResID
   */
  protected abstract int getLayoutId();

  /**
   * The Context is stored before getLayoutId and bindViews run, because subclasses read the theme
   * and strings from it.
   */
  @Override
  public void attach(Context context, ViewGroup container) {
    this.context = context;
    this.container = container;
    // attachToRoot is false, so the container only supplies layout params, and
    // StateViewHelper.show adds the view.
    view = LayoutInflater.from(context)
        .inflate(getLayoutId(), container, false);
    bindViews(view);
  }

  @Override
  public View getView() {
    return view;
  }


  @Override
  public void setInfo(T info) {
    this.info = info;
  }

  @Override
  public void setListener(StateEventListener listener) {
    this.listener = listener;
  }

  @Override
  public void onShow() {
    //DO NOTHING
  }

  @Override
  public void onHide() {
    //DO NOTHING
  }
}
