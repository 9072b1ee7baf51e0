// Stand-in for Fragmentation (me.yokeyword.fragmentation) SupportFragment: a support Fragment that
// reports user visibility (onSupportVisible/onSupportInvisible/onLazyInitView), takes back presses
// (onBackPressedSupport) and starts/pops/shows fragments with real FragmentManager transactions.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {
    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate(this);
    protected FragmentActivity _mActivity;

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return delegate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        delegate.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        delegate.onDestroyView();
        super.onDestroyView();
    }

    /**
     * Null: the activity's animator is used when this fragment is started.
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return null;
    }

    @Override
    public boolean isSupportVisible() {
        return delegate.isSupportVisible();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    /**
     * Nothing calls this here, because there is no startForResult; the library delivers a popped
     * fragment's setFragmentResult data here.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * This is never called here, since start always adds a new instance; the library calls it when
     * a SINGLETASK start brings back an existing one.
     */
    @Override
    public void onNewBundle(Bundle args) {
    }

    /**
     * False lets the back press go on to the activity (which pops the back stack or finishes).
     */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Shows {@code toFragment} in this fragment's container on top of this one; pop() returns.
     */
    public void start(ISupportFragment toFragment) {
        FragmentAnimator fallback = null;
        if (_mActivity instanceof SupportActivity) {
            fallback = ((SupportActivity) _mActivity).getFragmentAnimator();
        }
        FragmentAnimator own = onCreateFragmentAnimator();
        SupportFragmentDelegate.start(getFragmentManager(), this, delegate.getContainerId(), toFragment,
            own != null ? own : fallback);
    }

    public void pop() {
        SupportFragmentDelegate.pop(getFragmentManager());
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        SupportFragmentDelegate.loadMultipleRootFragment(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        SupportFragmentDelegate.showHideFragment(getChildFragmentManager(), showFragment, hideFragment);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return SupportFragmentDelegate.findFragment(getChildFragmentManager(), fragmentClass);
    }

    protected void hideSoftInput() {
        delegate.hideSoftInput();
    }

    /**
     * Runs the runnable on the main thread after the work already queued there.
     */
    public void post(Runnable runnable) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }
}
