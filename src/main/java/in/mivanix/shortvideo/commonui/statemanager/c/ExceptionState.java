/*
 * Error state for app exceptions, with a title, an icon and a retry button filled in when the view
 * is bound.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.text.TextUtils;
import android.view.View;

import in.mivanix.shortvideo.commonui.R;

/**
 * 应用出现异常时的状态界面
 * 可以设置显示的信息
 * 文字、按钮
 */
public class ExceptionState extends ErrorStateView {
  int messageRes = R.string.common_error;
  String message = "";
  int iconRes = R.mipmap.state_type_wrong;

  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    // The title is message, or the messageRes string when message is empty.
    setInfo(new StateConfig("ExceptionState")
        .setTitle(TextUtils.isEmpty(message)?context.getString(messageRes):message)
        .setImageRes(iconRes)
        .setButtonText(context.getString(R.string.mivanix_retry))
        .setShowImage(true));
  }

  @Override
  public String getName() {
    return "ExceptionState";
  }


}
