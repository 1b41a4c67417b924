package app.recycler;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import adapters.BaseAdapter;

/**
 * An adapter whose rows all use one layout; subclasses bind each item in convert.
 */
public abstract class SingleLayoutAdapter extends BaseAdapter<Object, BaseViewHolder> {

    public SingleLayoutAdapter(int layoutResId, List list) {
        // Every row inflates this one layout; no row types are set up here.
        super(layoutResId, list);
    }
}
