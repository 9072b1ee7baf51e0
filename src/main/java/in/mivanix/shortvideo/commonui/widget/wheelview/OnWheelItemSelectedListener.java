package in.mivanix.shortvideo.commonui.widget.wheelview;

/**
 * Receives the wheel and the index of its newly selected item.
 */
public interface OnWheelItemSelectedListener {
    /**
     * Callback method to be invoked while current item changed
     *
     * @param position index of current item
     */
    void onItemSelected(WheelView view, int position);
}
