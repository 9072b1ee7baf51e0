/*
 * The network-error state, which fills in a fixed title, retry icon and retry button text as soon
 * as the view is bound.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.view.View;

import in.mivanix.shortvideo.commonui.R;

public class NetErrorState extends ErrorStateView {
  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    // The white background comes from the StateConfig default.
    setInfo(new StateConfig("NetErrorState")
        .setTitle(context.getString(R.string.statemanager_network_error))
        .setImageRes(R.mipmap.state_type_retry)
        .setButtonText(context.getString(R.string.mivanix_retry))
        .setShowImage(true));
  }

  @Override
  public String getName() {
    return "NetErrorState";
  }
}
