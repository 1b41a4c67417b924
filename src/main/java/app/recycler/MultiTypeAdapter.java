package app.recycler;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import adapters.BaseAdapter;
import common.IntProvider;

/**
 * An adapter whose rows come in several types: each item is an IntProvider whose value is its
 * row type, and addItemType tells which layout a type uses.
 */
public abstract class MultiTypeAdapter extends BaseAdapter<Object, BaseViewHolder> {

    private final SparseIntArray layouts = new SparseIntArray();

    public MultiTypeAdapter(List list) {
        // Layout 0 here, since each row's layout comes from its type.
        super(0, list);
    }

    public void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getDefItemViewType(int position) {
        // Every item must be an IntProvider; any other item throws ClassCastException here.
        return ((IntProvider) items.get(position)).getValue();
    }

    /**
     * Throws for a type no layout was added for.
     */
    @Override
    public int getLayoutIdForType(int viewType) {
        // indexOfKey rather than get, whose default of 0 would hide a type without a layout.
        int index = layouts.indexOfKey(viewType);
        if (index < 0) {
            throw new IllegalArgumentException("No layout added for item type " + viewType);
        }
        return layouts.valueAt(index);
    }
}
