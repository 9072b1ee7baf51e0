/*
 * Each RecyclerDataItem is its own row. getItemViewType gives every new class-and-layout pair the
 * next type number and keeps the first such item as a sample. onCreateViewHolder asks that sample
 * for the view and builds the holder reflectively. onBindViewHolder lets the bound item fill the
 * holder. Full-span items take a whole row: through a wrapped span lookup on a grid, and by
 * marking the holder when it attaches.
 */
package in.mivanix.shortvideo.commonui.listitem.recycle;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.mivanix.shortvideo.commonui.recyclerview.RecyclerViewUtils;

/**
 * A list of RecyclerDataItems, each rendering itself. Items of one class and layout share a view
 * type; the holder is the item's own ViewHolder class (its first type argument), built with its
 * (View) constructor. Changing the list does not notify: callers notify after their changes.
 */
public class CustomRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    /**
     * Public and mutable; items added here directly skip setAdapter until they are bound.
     */
    public final List<RecyclerDataItem> mData = new ArrayList<>();
    /**
     * Maps "class#layout" to a view type, which is also the index of that type's sample.
     */
    private final Map<String, Integer> viewTypes = new HashMap<>();
    /**
     * Grows only; clear and removeItem leave types and samples in place.
     */
    private final List<RecyclerDataItem> typeSamples = new ArrayList<>();

    public CustomRecyclerAdapter(Context context) {
        this.context = context;
    }

    public List<RecyclerDataItem> getDataList() {
        return mData;
    }

    public void addItem(RecyclerDataItem item) {
        // Lets the item reach its adapter, for example through notifyItemDataChanged.
        item.setAdapter(this);
        mData.add(item);
    }

    public void add(RecyclerDataItem item) {
        addItem(item);
    }

    public void insertItem(int position, RecyclerDataItem item) {
        item.setAdapter(this);
        // ArrayList.add throws IndexOutOfBoundsException unless position is between 0 and the
        // size.
        mData.add(position, item);
    }

    public void removeItem(int position) {
        // A position outside the list is ignored.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
        }
    }

    public void clear() {
        mData.clear();
    }

    /**
     * Null when the position is outside the list.
     */
    public RecyclerDataItem getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Rebinds the row of this item, if it is in the list.
     */
    public void notifyItemDataChanged(RecyclerDataItem item) {
        // indexOf compares with equals and takes the first match.
        int position = mData.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerDataItem item = mData.get(position);
        // Example: items of class A with layouts 1 and 2 get types 0 and 1; a class B item seen
        // next gets 2.
        String key = item.getClass().getName() + "#" + item.getLayoutRes();
        Integer type = viewTypes.get(key);
        if (type == null) {
            // The type is the sample list's size before the add, so it equals the sample's index.
            type = typeSamples.size();
            viewTypes.put(key, type);
            typeSamples.add(item);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerDataItem sample = typeSamples.get(viewType);
        // The view comes from the sample, not from the item bound later, so it may depend only on
        // class and layout.
        View view = sample.createView(null, parent);
        try {
            // The holder needs a constructor taking exactly a View; setAccessible lets a private
            // one be used.
            Constructor<?> constructor = holderClass(sample.getClass()).getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            // A holder class that is not a CustomRecyclerViewHolder fails the cast, which is
            // caught and rethrown below.
            return (CustomRecyclerViewHolder) constructor.newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the ViewHolder of " + sample.getClass().getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerDataItem item = mData.get(position);
        // Set again at bind time, in case the item entered mData directly.
        item.setAdapter(this);
        item.bindHolder((CustomRecyclerViewHolder) holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // The existing lookup is kept so items that are not full-span keep their earlier
            // sizes.
            final GridLayoutManager.SpanSizeLookup previous = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerDataItem item = getItem(position);
                    if (item != null && item.isFullSpan()) {
                        return grid.getSpanCount();
                    }
                    // Without an earlier lookup a cell spans one column.
                    return previous != null ? previous.getSpanSize(position) : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Wrapping adapters pass their own rows here too.
        if (!(holder instanceof CustomRecyclerViewHolder)) {
            return;
        }
        RecyclerDataItem item = ((CustomRecyclerViewHolder) holder).getBindItem();
        if (item != null && item.isFullSpan()) {
            // Grid layouts already get full span from the lookup; here the holder itself is marked
            // when it attaches.
            RecyclerViewUtils.setFullSpan(holder);
        }
    }

    /**
     * The holder class an item renders into: the first type argument of its RecyclerDataItem
     * superclass.
     */
    private static Class<?> holderClass(Class<?> itemClass) {
        // Walks up the superclasses. Example: Foo extends RecyclerDataItem<FooHolder> gives
        // FooHolder; Bar extends Foo finds the same on its second step.
        for (Class<?> c = itemClass; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                && RecyclerDataItem.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                // A generic holder such as Holder<T> yields its raw class Holder.
                if (arg instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        // Used when no concrete holder type argument is found.
        return CustomRecyclerViewHolder.class;
    }
}
