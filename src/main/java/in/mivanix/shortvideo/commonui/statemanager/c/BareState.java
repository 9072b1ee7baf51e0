/*
 * A State that wraps a view the caller already built, so nothing is inflated; its name is
 * StateLayout.CORE_STATE.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.view.View;

import in.mivanix.shortvideo.commonui.statemanager.layout.StateLayout;
import in.mivanix.shortvideo.logging.Logger;

public class BareState extends BaseState {
  private static final String logTag = "b";
  private String stateName=StateLayout.CORE_STATE;

  /**
   * 该构造方法仅用于继承，请使用外界需要设置View的构造方法
   */
  protected BareState() {}

  public BareState(View view) {
    this.view = view;
  }

  /**
   * There is no layout here: an IllegalStateException message is logged and -1 is returned.
   * StateViewHelper.show skips attach because the public constructor has already set the view.
   */
  @Override
  protected int getLayoutId() {
    try {
      throw new IllegalStateException(this+"没有返回布局文件Id");
    } catch (IllegalStateException e) {
      Logger.INSTANCE.error(logTag,e.toString());
    }
    return -1;
  }

  @Override
  public String getName() {
    return stateName;
  }

  @Override
  protected void bindViews(View view) {}
}
