/*
 * A general RecyclerView holder that keeps a context and its item view, and caches child views by
 * id so repeated setters on one id search the view tree once. Static factories either wrap an
 * existing view or inflate a layout without attaching it to the parent. The chainable setters for
 * text, image, visibility and clicks all go through the cached lookup.
 */
package in.mivanix.shortvideo.commonui.recyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView的ViewHolder,对一些方法进行了封装
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps view ids to child views for the life of this holder; nothing here ever removes an
     * entry.
     */
    private SparseArray<View> viewCache;
    /**
     * Set from the same constructor argument as the base class's public itemView.
     */
    private View itemView;
    private Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        viewCache = new SparseArray<>();
    }

    /**
     * ViewHolder 的模式方法，用 context item 生成 ViewHolder
     *
     * @param context
     * @param itemView
     * @return
     */
    public static ViewHolder create(Context context, View itemView) {
        return new ViewHolder(context, itemView);
    }

    /**
     * ViewHolder 的模式方法，用 context item 和 layout id 生成 ViewHolder
     *
     * @param context
     * @param parent
     * @param layoutId
     * @return
     */
    public static ViewHolder createFromLayout(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    public <T extends View> T findViewById(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            // A missing id is cached as null, which the check above treats as a miss, so it is
            // searched again on the next call.
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * 设置 TextView 的 文本
     */
    public ViewHolder setText(int viewId, String text) {
        // The generic cast in findViewById fails only at this assignment, so an id that names a
        // view of another type throws ClassCastException here.
        TextView view = findViewById(viewId);
        view.setText(text);
        return this;
    }


    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置 ImageView 的 图片
     */
    public ViewHolder setImage(int viewId, Drawable drawable) {
        ImageView view = findViewById(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置 View的可见性
     */
    public ViewHolder setVisible(int viewId, boolean isVisible) {
        View view = findViewById(viewId);
        // Hidden views use GONE, so they also give up their layout space.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 设置 View的点击事件
     */
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Same as create, under the name some callers use.
     */
    public static ViewHolder createViewHolder(Context context, View itemView) {
        return create(context, itemView);
    }

    /**
     * Same as findViewById.
     */
    public <T extends View> T getView(int viewId) {
        return findViewById(viewId);
    }
}
