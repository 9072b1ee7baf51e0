/*
 * The loading state. It inflates a themed loading layout, binds only the subtitle, and lets
 * LoadingParams set that text and the background. It sets no click listener, so its listener is
 * never called from this class.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import in.mivanix.shortvideo.commonui.R;

public class LoadingState extends BaseState<LoadingState.LoadingParams> {
  private TextView subtitleView;

  /**
   * Falls back to statemanager_loading when the theme lacks statemanager_loading_layout; context
   * comes from attach.
   */
  @Override
  protected int getLayoutId() {
    int[] sAttrs = new int[] {
        R.attr.statemanager_loading_layout
    };
    TypedArray typedArray = context.obtainStyledAttributes(sAttrs);
    int id = typedArray.getResourceId(0, R.layout.statemanager_loading);
    typedArray.recycle();
    return id;
  }

  @Override
  public String getName() {
    return "LoadingState";
  }


  @Override
  protected void bindViews(View view) {
    // Nothing is applied at bind time, so the layout's own text stays until setInfo is called.
    subtitleView = (TextView) view.findViewById(R.id.statemanager_subhint);
  }

  @Override
  public void setInfo(LoadingParams extra) {
    // With visible set but an empty message, the subtitle keeps its current text and visibility.
    // When backgroundColor is non-zero, attach must have run first, because the view is used here.
    if(extra==null) return;
    if (subtitleView != null) {
      if (extra.visible) {
        if (!TextUtils.isEmpty(extra.message)) {
          subtitleView.setText(extra.message);
          subtitleView.setVisibility(View.VISIBLE);
        }
      } else {
        subtitleView.setVisibility(View.GONE);
      }
    }
    if(extra.backgroundColor!=0){
      view.setBackgroundColor(extra.backgroundColor);
    }
  }


  /**
   * Defaults are the message "Loading", shown, and an opaque white background, which is non-zero,
   * so by default the view is painted white.
   */
  public static class LoadingParams implements StateInfo {
    public String message = "Loading";
    public boolean visible = true;
    public int backgroundColor = 0xFFFFFFFF;

    @Override
    public String getName() {
      return "LoadingState";
    }
  }
}
