/*
 * Panel that lists hashtags in a RecyclerView and can be dragged down to dismiss it.
 * animateVisibility slides it in at 144 dp below its parent's top or slides it out, and canAnimate
 * blocks overlapping animations. onInterceptTouchEvent takes over vertical drags when the list is
 * at its top or the panel sits low enough. onTouchEvent then moves the panel by changing its top
 * margin through dragBy, and hides it on release when it is near the screen bottom. Tapping a tag
 * hides the panel, logs an analytics event and passes the tag's name and id to the
 * TagSelectListener.
 */
package in.mivanix.shortvideo.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.analytics.Analytics;
import in.mivanix.shortvideo.model.KeyValue;
import in.mivanix.shortvideo.commonui.listener.OnItemClickListener;
import in.mivanix.shortvideo.network.response.bean.HashTagOutput;
import in.mivanix.shortvideo.ui.adapter.HashTagFilterAdapter;
import in.mivanix.shortvideo.util.DimenUtils;
import in.mivanix.shortvideo.util.ScreenUtils;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class HashTagFilterView extends RelativeLayout implements OnItemClickListener {

    private RecyclerView recyclerView;
    private LinearLayout loadingView;
    private HashTagFilterAdapter adapter;
    private TagSelectListener listener;

    private float touchDownY;
    private float touchDownX;
    /**
     * False while an animation runs, so calls to animateVisibility during a running animation are
     * ignored.
     */
    private boolean canAnimate = true;
    /**
     * Minimum movement in pixels before a move counts as a drag, taken from the platform's scaled
     * touch slop.
     */
    private float touchSlop;

    //搜索模式
    private int searchMode = 0;


    public HashTagFilterView(Context context) {
        this(context, null);
    }

    public HashTagFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HashTagFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_hash_tag_filter, this);
        loadingView = view.findViewById(R.id.rl_filter_loading);
        recyclerView = view.findViewById(R.id.rv_filter_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HashTagFilterAdapter(getContext());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

    }


    public void setListener(TagSelectListener listener) {
        this.listener = listener;
    }

    public void setTags(List<HashTagOutput> tags) {
        adapter.setTags(tags);
    }

    public void animateVisibility(boolean visible) {
        if (!canAnimate) {
            return;
        }
        if (visible) {
            // Showing resets the panel to match-parent size with a fresh 144 dp top margin, which
            // undoes any offset left by earlier drags.
            LayoutParams layoutParams = new LayoutParams(-1, -1);
            layoutParams.setMargins(0, ScreenUtils.dpToPxInt(144), 0, 0);
            this.setLayoutParams(layoutParams);
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), visible ? R.anim.mivanix_anim_window_bottom_enter : R.anim.mivanix_anim_window_bottom_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                canAnimate = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                canAnimate = true;
                // Hiding takes effect only after the exit animation ends, while showing sets
                // VISIBLE at once so that the enter animation can be seen.
                if (!visible) {
                    setVisibility(GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setAnimation(animation);
        startAnimation(animation);
        bringToFront();
        if (visible) {
            setVisibility(VISIBLE);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        int action = MotionEventCompat.getActionMasked(ev);
        float x;
        float y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                if (listener != null) {
                    listener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                float dX = x - touchDownX;
                float dY = y - touchDownY;
                float absDX = Math.abs(dX);
                float absDY = Math.abs(dY);
                float dTop = Math.abs(getViewParentTopDistance());
                int threshold = ScreenUtils.dpToPxInt(50) + DimenUtils.getStatusBarHeight();
                // A vertical move past the slop that is at least as large as the horizontal move
                // is taken over while the panel top is more than 50 dp plus the status bar height
                // below the top of the window.
                if (absDY > touchSlop && absDY >= absDX && dTop > threshold) {
                    intercept = true;
                }
                // When the list cannot scroll further up, any downward movement is also taken
                // over, so the panel moves instead of the list.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (dY > 0) {
                        intercept = true;
                    }
                }
                break;
            default:
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float dY = y - touchDownY;
                if (Math.abs(dY) > touchSlop) {
                    // The offset from the down point is added to the panel's current window
                    // position on each move.
                    return dragBy((int) dY);
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int top = getViewParentTopDistance();
                int height = ScreenUtils.getScreenHeight();
                // Hides the panel when its top plus the status bar height is within 100 px of the
                // screen height; on a 2000 px screen with a 60 px status bar, a top of 1840 or
                // more triggers it.
                if ((top + DimenUtils.getStatusBarHeight()) + 100 >= height) {
                    animateVisibility(false);
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * Sets topMargin to the panel's current top below the status bar plus dy, clamped at 0. Once
     * that top is within 50 dp plus the status bar height of the window top, only downward moves
     * are applied and false is returned, so the panel cannot be dragged higher.
     */
    private boolean dragBy(int dy) {
        int[] location = new int[2];
        getLocationInWindow(location);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int top = location[1] - DimenUtils.getStatusBarHeight();
        int newTop = top + dy;
        layoutParams.topMargin = newTop <= 0 ? 0 : newTop;
        if (top <= ScreenUtils.dpToPxInt(50) + DimenUtils.getStatusBarHeight()) {
            if (dy > 0) {
                this.setLayoutParams(layoutParams);
            }
            return false;
        }
        this.setLayoutParams(layoutParams);
        return true;
    }

    /**
     * Returns the panel's top measured below the status bar; if the top has reached 0 or moved
     * above the bar, dragBy(-top) brings the margin back to 0, so this call can change the layout.
     */
    private int getViewParentTopDistance() {
        int[] location = new int[2];
        getLocationInWindow(location);
        int top = location[1] - DimenUtils.getStatusBarHeight();
        if (top <= 0) {
            dragBy(-top);
        }
        return top;
    }


    @Override
    public void onItemClickListener(@NotNull View itemView, int position) {
        animateVisibility(false);
        if (listener != null) {
            String name = "", id = "";
            if (adapter != null) {
                // The adapter item may be null, and in that case the name and id stay as empty
                // strings.
                HashTagOutput tagOutput = adapter.getItem(position);
                name = tagOutput == null ? "" : tagOutput.getTagName();
                id = tagOutput == null ? "" : tagOutput.getId();
            }
            //上报 来源于tag显示
            Analytics.getInstance().logEventWithParams("u24_TagList_Click",new KeyValue("list_from",searchMode==0?"recommend":"search"));
            listener.onTagSelected(name, id);
        }
    }


    /**
     * onTouchDown fires on each down event seen by onInterceptTouchEvent, and onTagSelected
     * receives the tapped tag's name and id, or empty strings.
     */
    public interface TagSelectListener {
        void onTouchDown();

        void onTagSelected(String name, String id);
    }
}
