package in.mivanix.shortvideo.commonui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A number wheel over an IntRange: the current value sits in the middle with its neighbours above
 * and below; dragging up or down moves one value per row and tells the listeners.
 */
public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<>();
    private OnWheelItemSelectedListener itemSelectedListener;
    private IntRange range = new IntRange();
    private int currentItem;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRange(IntRange range) {
        this.range = range;
        currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (range.getCount() == 0) return;
        int item = Math.max(0, Math.min(index, range.getCount() - 1));
        if (item == currentItem) return;
        int old = currentItem;
        currentItem = item;
        for (OnWheelChangedListener l : changedListeners) {
            l.onChanged(this, range.getStart() + old, range.getStart() + item);
        }
        if (itemSelectedListener != null) itemSelectedListener.onItemSelected(this, item);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setOnItemSelectedListener(OnWheelItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        for (int offset = -2; offset <= 2; offset++) {
            int item = currentItem + offset;
            if (item < 0 || item >= range.getCount()) continue;
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(range.getStart() + item), getWidth() / 2f,
                centerY + offset * rowHeight() + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                for (OnWheelScrollListener l : scrollListeners) l.onScrollingStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) >= rowHeight()) {
                    setCurrentItem(currentItem + (dy < 0 ? 1 : -1));
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : scrollListeners) l.onScrollingFinished(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
