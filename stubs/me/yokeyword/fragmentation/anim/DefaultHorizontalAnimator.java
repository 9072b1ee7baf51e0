// Stand-in for Fragmentation's DefaultHorizontalAnimator: the started fragment slides in, the
// popped one slides out (platform slide animations).
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(android.R.anim.slide_in_left, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.slide_out_right);
    }
}
