// Stand-in for Fragmentation's SwipeBackFragment (me.yokeyword.fragmentation_swipeback): a
// SupportFragment with the swipe-back settings. The edge-swipe gesture needs the fragment's view
// wrapped in a swipe-back layout, which no caller of this project asks for, so the settings do
// nothing.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    public void setSwipeBackEnable(boolean enable) {
    }

    /**
     * How far (0..1) the fragment below would move along while this one is swiped away.
     */
    public void setParallaxOffset(float offset) {
    }
}
