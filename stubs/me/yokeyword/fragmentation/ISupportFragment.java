// Stand-in for Fragmentation (me.yokeyword.fragmentation) ISupportFragment: the callbacks a
// fragment handled by SupportActivity/SupportFragment offers.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Fragmentation's interface also declares setFragmentResult, putNewBundle and more, which are
 * absent here.
 */
public interface ISupportFragment {
    SupportFragmentDelegate getSupportDelegate();

    FragmentAnimator onCreateFragmentAnimator();

    boolean isSupportVisible();

    void onEnterAnimationEnd(Bundle savedInstanceState);

    void onLazyInitView(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    void onNewBundle(Bundle args);

    boolean onBackPressedSupport();
}
