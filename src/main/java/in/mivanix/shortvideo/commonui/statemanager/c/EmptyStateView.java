/*
 * Shows the empty-state layout and fills it from a StateConfig. The layout comes from the theme,
 * bindViews looks up the image, title, subtitle and button in it, and setInfo sets their text,
 * visibility and listener. A tap on the root view is passed to the listener together with the
 * state's name.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.mivanix.shortvideo.commonui.R;

public class EmptyStateView extends BaseState<StateConfig> implements View.OnClickListener {
  private TextView titleView;
  private TextView subtitleView;
  private Button actionButton;
  private ImageView imageView;

  /**
   * Needs attach to have set context first; when the theme has no statemanager_empty_layout
   * attribute, the default statemanager_empty layout is used.
   */
  @Override
  protected int getLayoutId() {
    int[] sAttrs = new int[] {
        R.attr.statemanager_empty_layout
    };
    TypedArray typedArray = context.obtainStyledAttributes(sAttrs);
    int id = typedArray.getResourceId(0, R.layout.statemanager_empty);
    // The TypedArray must be recycled once its value is read.
    typedArray.recycle();
    return id;
  }

  @Override
  public String getName() {
    return "EmptyState";
  }


  @Override
  protected void bindViews(View view) {
    imageView = (ImageView) view.findViewById(R.id.statemanager_img);
    titleView = (TextView) view.findViewById(R.id.statemanager_hint);
    subtitleView = (TextView) view.findViewById(R.id.statemanager_subhint);
    actionButton = (Button) view.findViewById(R.id.statemanager_button);
    // The whole root view becomes clickable and sends taps to onClick.
    view.setOnClickListener(this);
  }

  @Override
  public void setInfo(StateConfig extra) {
    // Widgets are null-checked because a themed layout may leave them out. With the flag true and
    // empty text, the widget keeps its current text and visibility. A null listener keeps the one
    // already set. When backgroundColor is not 0, attach must have run first, because the view
    // is used here.
    if(extra==null) return;
    if (titleView != null) {
      if (extra.showTitle) {
        if (!TextUtils.isEmpty(extra.title)) {
          titleView.setText(extra.title);
          titleView.setVisibility(View.VISIBLE);
        }
      } else {
        titleView.setVisibility(View.GONE);
      }
    }
    if (subtitleView != null) {
      if (extra.showSubtitle) {
        if (!TextUtils.isEmpty(extra.subtitle)) {
          subtitleView.setText(extra.subtitle);
          subtitleView.setVisibility(View.VISIBLE);
        }
      } else {
        subtitleView.setVisibility(View.GONE);
      }
    }
    if (actionButton != null) {
      if (extra.showButton) {
        if (!TextUtils.isEmpty(extra.buttonText)) {
          actionButton.setText(extra.buttonText);
          actionButton.setVisibility(View.VISIBLE);
        }
        if(extra.buttonListener!=null){
          actionButton.setOnClickListener(extra.buttonListener);
        }
      } else {
        actionButton.setVisibility(View.GONE);
      }
    }
    if(imageView!=null){
      if (extra.showImage) {
        // imageRes 0, the StateConfig default, keeps the layout's own image but still makes it
        // visible.
        if (extra.imageRes>0) {
          imageView.setImageResource(extra.imageRes);
        }
        imageView.setVisibility(View.VISIBLE);
      } else {
        imageView.setVisibility(View.GONE);
      }
    }
    // StateConfig defaults backgroundColor to Color.WHITE, so a config that leaves it unchanged
    // still paints the view white.
    if(extra.backgroundColor!=0){
      view.setBackgroundColor(extra.backgroundColor);
    }
  }

  @Override
  public void onClick(View v) {
    // Without a listener, taps are ignored; subclasses that override getName report their own name
    // here.
    if(listener!=null){
      listener.onEventListener(getName(),v);
    }
  }
}
