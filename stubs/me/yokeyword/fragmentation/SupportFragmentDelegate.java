// Stand-in for Fragmentation (me.yokeyword.fragmentation) SupportFragmentDelegate: tracks whether
// its fragment is visible to the user (resumed, not hidden, visible hint, parent visible) and
// reports changes as onSupportVisible/onSupportInvisible (the first visible also as
// onLazyInitView); does the fragment transactions of start/pop/loadRootFragment with the support
// FragmentManager.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    static final String ARG_CONTAINER = "fragmentation_arg_container";

    private final ISupportFragment support;
    private final Fragment fragment;
    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedInstanceState;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new RuntimeException(support.getClass().getSimpleName() + " must extend Fragment");
        }
        this.support = support;
        this.fragment = (Fragment) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // This stub calls it as soon as the activity is created, before any enter animation has
        // run; the library waits until the enter animation ends.
        support.onEnterAnimationEnd(savedInstanceState);
    }

    public void onResume() {
        if (lazyInitDone) {
            updateVisible();
        } else {
            // As the library does, the first visibility is reported from a posted message, after
            // the fragment's onResume has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateVisible();
                }
            });
        }
    }

    public void onPause() {
        dispatchVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        updateVisible();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        updateVisible();
    }

    public void onDestroyView() {
        dispatchVisible(false);
        lazyInitDone = false;
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    private boolean shouldBeVisible() {
        if (!fragment.isResumed() || fragment.isHidden() || !fragment.getUserVisibleHint()) {
            return false;
        }
        Fragment parent = fragment.getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof ISupportFragment) {
            return ((ISupportFragment) parent).isSupportVisible();
        }
        return parent.isResumed() && !parent.isHidden() && parent.getUserVisibleHint();
    }

    void updateVisible() {
        dispatchVisible(shouldBeVisible());
    }

    private void dispatchVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                support.onLazyInitView(savedInstanceState);
            }
            support.onSupportVisible();
        } else {
            support.onSupportInvisible();
        }
        if (fragment.getHost() != null) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof ISupportFragment
                    && ((ISupportFragment) child).getSupportDelegate() != null) {
                    ((ISupportFragment) child).getSupportDelegate().updateVisible();
                }
            }
        }
    }

    // ---- transactions ----

    static void loadRootFragment(FragmentManager fm, int containerId, ISupportFragment to) {
        Fragment f = putContainer((Fragment) to, containerId);
        fm.beginTransaction().add(containerId, f, f.getClass().getName()).commitAllowingStateLoss();
    }

    static void loadMultipleRootFragment(FragmentManager fm, int containerId, int showPosition, ISupportFragment... tos) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tos.length; i++) {
            Fragment f = putContainer((Fragment) tos[i], containerId);
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
    }

    static void showHideFragment(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            fm.beginTransaction().show((Fragment) show).commitAllowingStateLoss();
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show((Fragment) show);
        if (hide != null) {
            ft.hide((Fragment) hide);
        } else {
            for (Fragment f : fm.getFragments()) {
                if (f != show) {
                    ft.hide(f);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds {@code to} over {@code from} in from's container (or containerId when from is null),
     * hides from and records the step in the back stack, so pop() goes back to from.
     */
    static void start(FragmentManager fm, Fragment from, int containerId, ISupportFragment to, FragmentAnimator fallback) {
        // Each call adds a new instance, as the library's STANDARD mode does; its SINGLETOP and
        // SINGLETASK modes, which reuse an existing instance, have no counterpart here.
        Fragment f = putContainer((Fragment) to, containerId);
        FragmentAnimator animator = to.onCreateFragmentAnimator();
        if (animator == null) {
            animator = fallback;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animator != null) {
            ft.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        String tag = f.getClass().getName();
        ft.add(containerId, f, tag);
        if (from != null) {
            ft.hide(from);
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    static void pop(FragmentManager fm) {
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> cls) {
        if (fm == null) {
            return null;
        }
        Fragment f = fm.findFragmentByTag(cls.getName());
        if (cls.isInstance(f)) {
            return cls.cast(f);
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (cls.isInstance(fragments.get(i))) {
                return cls.cast(fragments.get(i));
            }
        }
        return null;
    }

    /**
     * Offers the back press to the topmost shown fragment of fm: its own children first, then
     * itself. True when one of them consumed it.
     */
    static boolean dispatchBackPressed(FragmentManager fm) {
        if (fm == null) {
            return false;
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden() && f.getUserVisibleHint()) {
                if (f.getHost() != null && dispatchBackPressed(f.getChildFragmentManager())) {
                    return true;
                }
                return ((ISupportFragment) f).onBackPressedSupport();
            }
        }
        return false;
    }

    int getContainerId() {
        Bundle args = fragment.getArguments();
        if (args != null && args.containsKey(ARG_CONTAINER)) {
            return args.getInt(ARG_CONTAINER);
        }
        View view = fragment.getView();
        if (view != null && view.getParent() instanceof View) {
            return ((View) view.getParent()).getId();
        }
        return 0;
    }

    private static Fragment putContainer(Fragment f, int containerId) {
        Bundle args = f.getArguments();
        if (args == null) {
            args = new Bundle();
            f.setArguments(args);
        }
        args.putInt(ARG_CONTAINER, containerId);
        return f;
    }

    void hideSoftInput() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        View view = fragment.getView();
        if (view == null || view.findFocus() == null) {
            view = activity.getWindow().getDecorView();
        } else {
            view = view.findFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
