/*
 * Horizontal pager that adds nothing beyond HorizontalViewPager except its two constructors.
 */
package in.mivanix.shortvideo.commonui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向双重滚动ViewPager实体
 */
public class DoubleViewPager extends HorizontalViewPager {

    public DoubleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleViewPager(Context context) {
        super(context);
    }



}
