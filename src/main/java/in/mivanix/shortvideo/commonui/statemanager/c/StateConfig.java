/*
 * Display options for the empty and error views. Some fields have chainable setters; the rest are
 * public and set directly.
 */
package in.mivanix.shortvideo.commonui.statemanager.c;

import android.graphics.Color;
import android.view.View;

public class StateConfig implements StateInfo {
  private String name;
  public boolean showImage=true;
  public boolean showTitle=true;
  public boolean showSubtitle=true;
  public boolean showButton=true;
  public String title;
  /**
   * Color.WHITE is non-zero, so the views apply it unless it is set to 0.
   */
  public int backgroundColor= Color.WHITE;
  public String subtitle;
  public String buttonText;
  /**
   * 0 leaves the layout's image unchanged, because the views apply only positive ids.
   */
  public int imageRes;
  public View.OnClickListener buttonListener;

  public StateConfig(String name) {
    this.name = name;
  }

  public StateConfig setImageRes(int res) {
    imageRes = res;
    return this;
  }


  public StateConfig setShowImage(boolean show) {
    showImage = show;
    return this;
  }

  public StateConfig setTitle(String title) {
    this.title = title;
    return this;
  }

  public StateConfig setButtonText(String text) {
    buttonText = text;
    return this;
  }

  @Override
  public String getName() {
    return name;
  }
}
