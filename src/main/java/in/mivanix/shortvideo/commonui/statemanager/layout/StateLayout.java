package in.mivanix.shortvideo.commonui.statemanager.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import in.mivanix.shortvideo.commonui.statemanager.b.StateEventListener;
import in.mivanix.shortvideo.commonui.statemanager.b.StateViewHelper;
import in.mivanix.shortvideo.commonui.statemanager.c.State;
import in.mivanix.shortvideo.commonui.statemanager.c.StateInfo;
import in.mivanix.shortvideo.commonui.statemanager.c.StateManager;

/**
 * A frame whose own children are the page content ("CoreState"). Switching to another state hides
 * the content and shows that state's view (loading, empty, error …) in its place; taps on a state
 * view reach the StateEventListener with the state's name.
 */
public class StateLayout extends FrameLayout {
    public static final String CORE_STATE = "CoreState";

    private final StateManager stateManager;
    private final List<View> contentViews = new ArrayList<>();
    private StateEventListener stateEventListener;
    private String currentState = CORE_STATE;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stateManager = new StateManager(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    public void setStateEventListener(StateEventListener listener) {
        stateEventListener = listener;
        for (State state : stateManager.getStates().values()) {
            state.setListener(listener);
        }
    }

    /**
     * The name of the state shown now; "CoreState" while the content shows.
     */
    public String getState() {
        return currentState;
    }

    /**
     * Shows the state of that name: "CoreState" (the content), a state registered by switchToTag,
     * or one of the standard states ("LoadingState", "EmptyState", "ExceptionState",
     * "NetErrorState", "ErrorState"). An unknown name changes nothing.
     */
    public boolean switchState(String name) {
        if (CORE_STATE.equals(name)) {
            hideCurrent();
            for (View v : contentViews) {
                v.setVisibility(View.VISIBLE);
            }
            currentState = CORE_STATE;
            return true;
        }
        State state = stateManager.getState(name);
        if (state == null) {
            return false;
        }
        return show(state);
    }

    /**
     * Registers this state instance under its name (replacing an earlier one) and shows it.
     */
    public boolean switchToTag(State state) {
        if (state == null) {
            return false;
        }
        State old = stateManager.getStates().get(state.getName());
        if (old != null && old != state && old.getView() != null) {
            removeView(old.getView());
        }
        stateManager.register(state);
        return show(state);
    }

    public boolean switchToState(State state) {
        return switchToTag(state);
    }

    /**
     * Shows the state named by the info, then fills it with the info.
     */
    public boolean switchToViewState(StateInfo info) {
        if (info == null || !switchState(info.getName())) {
            return false;
        }
        State state = stateManager.getState(info.getName());
        if (state != null) {
            state.setInfo(info);
        }
        return true;
    }

    private boolean show(State state) {
        state.setListener(stateEventListener);
        if (!state.getName().equals(currentState)) {
            hideCurrent();
        }
        for (View v : contentViews) {
            v.setVisibility(View.GONE);
        }
        boolean shown = StateViewHelper.show(getContext(), this, state);
        if (shown) {
            currentState = state.getName();
        }
        return shown;
    }

    private void hideCurrent() {
        if (!CORE_STATE.equals(currentState)) {
            StateViewHelper.hide(stateManager.getStates().get(currentState));
        }
    }
}
