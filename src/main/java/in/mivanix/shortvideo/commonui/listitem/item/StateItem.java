/*
 * A list item that hosts a StateLayout and switches it to a state. The state comes either from a
 * StateInfo object or from the String data. It also attaches the public stateEventListener and,
 * when an offset is given, sizes the layout to the screen height minus that offset.
 */
package in.mivanix.shortvideo.commonui.listitem.item;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.mivanix.shortvideo.commonui.R;
import in.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem;
import in.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder;
import in.mivanix.shortvideo.commonui.statemanager.b.StateEventListener;
import in.mivanix.shortvideo.commonui.statemanager.c.StateInfo;
import in.mivanix.shortvideo.commonui.statemanager.layout.StateLayout;
import in.mivanix.shortvideo.util.ScreenUtils;

public class StateItem extends CallbackRecyclerDataItem<StateItem.ViewHolder, String> {

    /**
     * Only index 1 is read, so an array set here must have at least two elements.
     */
    protected int[] heightOffset;
    /**
     * Takes precedence over data: when state is set, the String data is ignored during binding.
     */
    protected StateInfo state;

    public StateEventListener stateEventListener;

    @Override
    public void bindViewHolder(@NonNull ViewHolder viewHolder) {
        if(state == null) {
            viewHolder.stateLayout.switchState(data);
        }else {
            viewHolder.stateLayout.switchToViewState(state);
        }
        // Reassigned on every bind, so a null field clears any listener left from an earlier bind.
        viewHolder.stateLayout.setStateEventListener(stateEventListener);

        if(heightOffset != null) {
            // An offset of zero or less leaves the inflated height untouched. For example, a 1920
            // px screen with heightOffset[1] = 200 gives a height of 1720 px.
            if(heightOffset[1] > 0) {
                ViewGroup.LayoutParams params = viewHolder.stateLayout.getLayoutParams();
                if(params != null) {
                    params.height = ScreenUtils.getScreenHeight() - heightOffset[1];
                }
                viewHolder.stateLayout.setLayoutParams(params);
            }
        }
    }
    @Override
    public View createView(View view, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_state, parent, false);
    }

    protected StateItem() {
        super(null, null);
    }

    public static class ViewHolder extends CustomRecyclerViewHolder {

        public StateLayout stateLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            stateLayout = itemView.findViewById(R.id.state_layout);
        }
    }
}
