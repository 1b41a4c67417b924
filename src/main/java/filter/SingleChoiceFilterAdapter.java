/*
 * Shows ClassifyInfo entries as checkboxes in a RecyclerView and turns each click into a single
 * selection stored on the entries themselves. The shared click listener clears every entry, marks
 * the tapped one, refreshes all rows and reports it to the ItemActionCallback; getSelectedItem
 * reads the result back. The RecyclerView reference recorded on attach lets the refresh be
 * postponed while a layout pass is running.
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

import com.pelnoren.audiobook.model.ClassifyInfo;
import com.mayday.readit.R;

import app.util.ListUtils;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

import app.home.ItemActionCallback;

public class SingleChoiceFilterAdapter extends RecyclerView.Adapter {
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;

        /**
         * The listener goes on the checkbox, so clicks arrive with the CheckBox whose tag holds
         * the entry.
         */
        public FilterViewHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(listener);
        }

        public void bind(ClassifyInfo info) {
            // The tag is set even for null so a recycled holder never keeps a previous entry; text
            // and checked state change only for a non-null entry.
            checkBox.setTag(info);

            if (info != null) {
                checkBox.setText(info.getName());
                checkBox.setChecked(info.isSelected());
            }
        }
    }

    /**
     * Adapter-owned list; setItems replaces its contents rather than the list object.
     */
    public final ArrayList items = new ArrayList();
    public final ItemActionCallback listener;

    public final LayoutInflater inflater;

    /**
     * Set on attach; while null, selection changes are stored on the entries but not redrawn.
     */
    public RecyclerView recyclerView;

    public SingleChoiceFilterAdapter(Context context, ItemActionCallback listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Casts every element, so items must hold only non-null ClassifyInfo objects.
     */
    public final void clearSelection() {
        for (Object item : items) {
            ClassifyInfo ci = (ClassifyInfo) item;
            ci.setSelected(false);
        }
    }

    @Nullable
    public ClassifyInfo getSelectedItem() {
        // Returns the first selected entry in list order, or null when none is selected or the
        // list is empty.
        for (Object item : items) {
            ClassifyInfo ci = (ClassifyInfo) item;
            if (ci.isSelected()) {
                return ci;
            }
        }
        return null;
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics hook runs before the selection logic.
            Helper.trackViewOnClick(v);

            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;

                boolean checked = checkBox.isChecked();
                Object tag = checkBox.getTag();

                if (tag instanceof ClassifyInfo) {
                    ClassifyInfo info = (ClassifyInfo) tag;

                    // A tap on the selected box has already unchecked it; re-checking keeps the
                    // entry selected and the callback is not fired again.
                    if (info.isSelected()) {
                        checkBox.setChecked(true);
                        return;
                    }
                    // Clearing first leaves exactly the tapped entry selected.
                    clearSelection();
                    ClassifyInfo ci = (ClassifyInfo) tag;
                    ci.setSelected(true);
                    if (recyclerView != null) {
                        // Notifying during a layout pass makes RecyclerView throw
                        // IllegalStateException, so the refresh is posted 50 ms later.
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.postDelayed(() -> {
                                notifyDataSetChanged();
                            }, 50);
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                    // Called after the model changes, so getSelectedItem inside the callback
                    // already returns this entry.
                    if (listener != null)
                        listener.run(ci);
                }
            }
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((FilterViewHolder) holder, position);
    }

    public void bindItem(FilterViewHolder holder, int position) {
        // position indexes items directly; a non-ClassifyInfo element throws ClassCastException.
        holder.bind((ClassifyInfo) items.get(position));
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.filter_recycler_item, parent, false), clickListener);
    }

    public void setItems(@Nullable ArrayList items) {
        this.items.clear();
        // null or empty input clears the adapter; the rows are redrawn in both cases.
        if (!ListUtils.isCollectionEmpty(items))
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored so the click listener can check isComputingLayout before refreshing.
        this.recyclerView = recyclerView;
    }
}
