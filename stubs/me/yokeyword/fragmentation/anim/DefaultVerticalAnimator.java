// Stand-in for Fragmentation's DefaultVerticalAnimator: the started fragment fades in, the popped
// one fades out (platform fade animations).
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(android.R.anim.fade_in, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
