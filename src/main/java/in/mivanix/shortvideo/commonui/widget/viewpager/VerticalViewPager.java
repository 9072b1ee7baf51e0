package in.mivanix.shortvideo.commonui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The inner, up-and-down pager of a DoubleViewPager. No screen of the app shows a DoubleViewPager,
 * so it pages as a plain ViewPager.
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        super(context);
    }
}
