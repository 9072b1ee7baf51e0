/*
 * The empty-list state, which fills in its title as soon as the view is bound.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.text.TextUtils;
import android.view.View;

import in.mivanix.shortvideo.commonui.R;

public class EmptyState extends EmptyStateView {
  int emptyTextRes = R.string.mivanix_video_list_empty;
  String emptyText="";

  public EmptyState() {
  }

  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    // The title is emptyText, or the emptyTextRes string when emptyText is empty; the default
    // config also paints the background white.
    setInfo(new StateConfig("EmptyState").setTitle(TextUtils.isEmpty(emptyText)?context.getString(emptyTextRes):emptyText));
  }

  public EmptyState(int emptyTextRes) {
    this.emptyTextRes = emptyTextRes;
  }

  @Override
  public String getName() {
    return "EmptyState";
  }

}
