/*
 * Shows FilterItem entries as checkboxes in a RecyclerView and turns each click into a single
 * selection. Selection state lives on the FilterItem objects. A click goes through onItemClick to
 * selectItem, which clears every item, marks the tapped one, refreshes all rows and then reports
 * the item to the ItemActionCallback. The adapter tracks the RecyclerView it is attached to so the
 * refresh can be postponed while a layout pass is running; while detached, no refresh happens.
 */
package filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mayday.readit.R;

import app.util.ListUtils;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

import app.home.ItemActionCallback;

public class RadioFilterAdapter extends RecyclerView.Adapter {
    public static class RadioViewHolder extends RecyclerView.ViewHolder {
        /**
         * Clicks are handled on the checkbox itself, not the row, so the listener receives the
         * CheckBox whose tag holds the item.
         */
        public final CheckBox checkBox;

        public RadioViewHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(listener);
        }

        public void bind(FilterItem item) {
            checkBox.setTag(item);
            // A null item still overwrites the tag, so a stale item from a recycled holder cannot
            // be selected, but the text and checked state stay as they were.
            if (item == null)
                return;
            checkBox.setText(item.getName());
            checkBox.setChecked(item.isSelected());
        }
    }

    /**
     * Adapter-owned list; setItems replaces its contents rather than the list object.
     */
    public final ArrayList items = new ArrayList();
    public final LayoutInflater inflater;
    public ItemActionCallback listener;
    /**
     * Set while attached and cleared on detach; while null, selection changes are stored but not
     * redrawn.
     */
    public RecyclerView recyclerView;

    public RadioFilterAdapter(Context context, ItemActionCallback listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Casts every element, so items must hold only non-null FilterItem objects.
     */
    private void clearSelection() {
        for (Object item : items) {
            FilterItem fi = (FilterItem) item;
            fi.setSelected(false);
        }
    }

    public int getSelectedId() {
        // 0 is returned when nothing is selected; the loop never stops early, so if several are
        // selected the last wins, e.g. ids 3 and 7 both selected gives 7.
        int selectedId = 0;
        for (int i = 0, length = items.size(); i < length; i++) {
            Object item = items.get(i);
            FilterItem fi = (FilterItem) item;
            if (fi.isSelected()) {
                selectedId = fi.getId();
            }
        }
        return selectedId;
    }

    public final void onItemClick(View v) {
        // Reports the click to the analytics helper before any selection change.
        Helper.trackViewOnClick(v);
        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            selectItem(checkBox);
        }
    }

    public final void selectItem(@NonNull CheckBox checkBox) {
        Object tag = checkBox.getTag();

        if (tag instanceof FilterItem) {
            FilterItem info = (FilterItem) tag;

            // A tap on the already selected box has just unchecked it, so it is checked again and
            // the callback is skipped; a selection cannot be cleared by tapping.
            if (info.isSelected()) {
                checkBox.setChecked(true);
                return;
            }
            // All items are cleared first so exactly the tapped one stays selected after the next
            // line.
            clearSelection();
            FilterItem checked = (FilterItem) tag;
            checked.setSelected(true);
            if (recyclerView != null) {
                // RecyclerView throws IllegalStateException if notified during a layout pass, so
                // the refresh is posted 50 ms later instead.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.postDelayed(this::notifyDataSetChanged, 50);
                } else {
                    notifyDataSetChanged();
                }
            }
            // Runs after the model is updated, even when the redraw is deferred, so getSelectedId
            // already returns the new id inside the callback.
            if (listener != null) {
                listener.run(checked);
            }
        }
    }

    /**
     * One listener instance shared by every holder.
     */
    public final View.OnClickListener clickListener = this::onItemClick;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((RadioViewHolder) holder, position);
    }

    public void bindItem(RadioViewHolder holder, int position) {
        // Elements must be FilterItem; anything else throws ClassCastException.
        holder.bind((FilterItem) items.get(position));
    }

    @NonNull
    @Override
    public RadioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RadioViewHolder(inflater.inflate(R.layout.filter_recycler_item, parent, false), clickListener);
    }

    public void setItems(@Nullable ArrayList items) {
        this.items.clear();
        // null or empty input leaves the adapter empty, otherwise elements are copied into the
        // adapter's own list; the rows are redrawn either way.
        if (!ListUtils.isCollectionEmpty(items))
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so selectItem can check isComputingLayout before refreshing.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Released on detach so the adapter no longer holds the view and selectItem stops
        // refreshing it.
        this.recyclerView = null;
    }
}
