/*
 * Attaches to a FloatingActionButton inside a CoordinatorLayout and slides it out of view or back
 * in as nested content scrolls. A scroll toward positive y hides it, and a scroll toward negative
 * y shows it again. The isAnimating flag, set by the hide animation's listener, stops a second
 * hide from starting while one is running. The child view must be a FloatingActionButton, because
 * both paths cast it.
 */
package in.mivanix.shortvideo.commonui.commonview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollingFABBehavior extends CoordinatorLayout.Behavior {

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * True only between the start and the end or cancel of a hide animation; showFab never sets
     * it.
     */
    private boolean isAnimating = false;


    /**
     * This two-argument constructor lets the behavior be created from a layout_behavior attribute
     * in XML.
     */
    public ScrollingFABBehavior(Context context, AttributeSet attributeSet) {
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Accepts a scroll whose axes are exactly vertical; other axis values are left to the base
        // class.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // Consumed and unconsumed movement both count, so the button still reacts when the list is
        // already at its end.
        boolean scrollingUp = (dyConsumed > 0 || dyUnconsumed > 0);
        boolean scrollingDown = (dyConsumed < 0 || dyUnconsumed < 0);

        // Hiding requires a visible button that is not mid-hide; showing only requires that it is
        // not visible, which is true after a finished hide.
        if (scrollingUp && !isAnimating && child.getVisibility() == View.VISIBLE) {
            hideFab((FloatingActionButton) child);
        } else if (scrollingDown && child.getVisibility() != View.VISIBLE) {
            showFab((FloatingActionButton) child);
        }
    }

    private void hideFab(FloatingActionButton fab) {
        // Moves the button down by its height plus its bottom margin. For example, a 56 px button
        // with a 16 px margin moves 72 px, which places it fully below the parent edge.
        ViewCompat.animate(fab)
                .translationY(fab.getHeight() + getBottomMargin(fab))
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isAnimating = false;
                        // Marks the button invisible only after the slide ends, which is what
                        // later allows showFab to run.
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    private void showFab(FloatingActionButton fab) {
        // Visibility must be restored first, or the slide back to 0 would not be seen. Clearing
        // the listener stops the hide callbacks from firing again and setting INVISIBLE at the end
        // of this animation.
        fab.setVisibility(View.VISIBLE);
        ViewCompat.animate(fab)
                .translationY(0)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
    }

    private int getBottomMargin(View view) {
        // Layout params that carry no margins count as a margin of 0.
        int margin = 0;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            margin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }

        return margin;
    }
}
