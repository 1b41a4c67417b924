/*
 * Shows a list of selectable chapter ranges, each labelled with its start and end, and highlights
 * one of them. The highlight follows selectedPosition. A click moves it, tells the
 * ItemSelectListener and redraws all rows, while selectByPage picks the row whose range covers a
 * value derived from a chapter number. Each row stores its item and position as view tags for the
 * click listener to read back.
 */
package catalog.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.mayday.readit.R;

import app.home.ItemSelectListener;
import app.user.ClassifyItem;
import app.util.ListUtils;
import resource.ResourceUtils;
import app.core.AppConfig;
import listener.ClickListener;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

public class CatalogSelectAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    public final ArrayList<ClassifyItem> items = new ArrayList<>();
    /**
     * The work happens in onClick, and onItemViewClick is left empty. Each click goes to the
     * analytics helper first, even when no listener is set.
     */
    public final ClickListener clickListener = new ClickListener() {

        @Override
        public void onItemViewClick(View view) {
        }

        @Override
        public void onClick(View view) {
            Helper.trackViewOnClick(view);
            if (listener != null) {
                Object tag = view.getTag(R.id.tag_0);
                if (tag instanceof ClassifyItem) {
                    Object tag1 = view.getTag(R.id.tag_1);
                    // The selection moves only when a listener is set and the row carries both
                    // tags.
                    if (tag1 instanceof Integer) {
                        selectedPosition = (int) tag1;
                        listener.onItemSelected((ClassifyItem) tag, selectedPosition);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };
    public ItemSelectListener listener;
    public int selectedPosition = 0;

    public CatalogSelectAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void bindViewHolder(SelectItemViewHolder holder, int position) {
        holder.bind(this.items.get(position), this.selectedPosition, position, this.clickListener);
    }

    @Override
    public SelectItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (AppConfig.isKnownPackage()) {
            itemView = this.inflater.inflate(R.layout.select_catalog_popuwindow_en_item, parent, false);
        } else {
            itemView = this.inflater.inflate(R.layout.select_catalog_popuwindow_item, parent, false);
        }
        return new SelectItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public void setItems(ArrayList<ClassifyItem> items) {
        this.items.clear();
        if (!ListUtils.isCollectionEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Divides by 10 with integer division and raises anything below 1 to 1, then selects the first
     * item whose start-to-end range includes the result. For example, numberStart 25 gives 2 and
     * numberStart 7 gives 1. If no range matches, the selection stays as it was and no redraw
     * happens.
     */
    public void selectByPage(int numberStart) {
        int page = numberStart / 10;
        if (page < 1) {
            page = 1;
        }
        int i;
        for (i = 0; i < this.items.size(); i++) {
            ClassifyItem item = (ClassifyItem) this.items.get(i);
            if (page >= item.getStart() && page <= item.getEnd()) {
                this.selectedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SelectItemViewHolder) holder, position);
    }

    public static class SelectItemViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final BaseTextView nameView;

        public SelectItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = itemView.findViewById(R.id.name);
        }

        /**
         * The selected row gets white text on a filled shape, and other rows get the normal text
         * color on the plain background. The click listener is attached again on each bind.
         */
        public void bind(ClassifyItem item, int selectedPosition, int position, ClickListener clickListener) {
            this.nameView.setTextColor(ResourceUtils.getColor(this.nameView.getContext(),
                    selectedPosition == position ? R.color.white : R.color.color_black_to_white_90));
            this.nameView.setBackgroundDrawable(ResourceUtils.getDrawable(this.nameView.getContext(),
                    selectedPosition == position ? R.drawable.shape_solid_ff3c7e_stroke_none_radius_17_5dp : R.drawable.nav_classify_en_bg));
            this.itemView.setTag(R.id.tag_0, item);
            this.itemView.setTag(R.id.tag_1, position);
            this.itemView.setOnClickListener(clickListener);
            // The label's format string receives the item's start and end as its two arguments.
            this.nameView.setText(this.nameView.getContext().getString(R.string.book_detail_catalog_select_item, item.getStart(), item.getEnd()));
        }
    }
}
