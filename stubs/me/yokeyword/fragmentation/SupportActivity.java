// Stand-in for Fragmentation (me.yokeyword.fragmentation) SupportActivity: an AppCompatActivity
// that loads root fragments, offers back presses to the shown fragment first
// (onBackPressedSupport) and pops its back stack or finishes.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentAnimator fragmentAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentAnimator = onCreateFragmentAnimator();
    }

    /**
     * The animation used when a fragment is started, unless that fragment names its own.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return fragmentAnimator;
    }

    @Override
    public final void onBackPressed() {
        if (SupportFragmentDelegate.dispatchBackPressed(getSupportFragmentManager())) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Called when no shown fragment consumed the back press: pops the back stack, or finishes when
     * it is empty.
     */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportFragmentDelegate.loadRootFragment(getSupportFragmentManager(), containerId, toFragment);
    }

    /**
     * Runs the action on the main thread after the pending work queued before it.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
