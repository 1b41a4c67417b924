/*
 * Shows price tiers as a single-choice list of chapter-count options. Each row stores its tier and
 * position in view tags when it is bound. A tap reads those tags, moves selectedIndex, tells the
 * listener and rebinds every row so that only the chosen row is highlighted. setItems replaces the
 * data but leaves selectedIndex as it was.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.mayday.readit.R;

import app.util.ListUtils;

import java.util.ArrayList;

import listener.ClickListener;

import app.user.PriceTierInfo;

import resource.ResourceUtils;

/**
 * description: 购买章节部分，选择章节数量adapter
 */
public class BuyChapterAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final ArrayList<PriceTierInfo.PriceTier> items = new ArrayList<>();
    /**
     * Row 0 is highlighted before any tap; setItems does not reset this, so the old index carries
     * over to new data.
     */
    public int selectedIndex = 0;
    public boolean hasMore = false;

    public ItemSelectListener listener;

    public BuyChapterAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * One listener instance is shared by every row via onCreateViewHolder; it depends on the tags
     * that bind writes before any tap can happen.
     */
    public final ClickListener itemClickListener = new ClickListener() {

        @Override
        public void onViewClick(View view) {
            Object clickData = view.getTag(R.id.tag_0);
            // The unboxing cast works because bind always stores the row position under tag_1.
            int clickIndex = (int) view.getTag(R.id.tag_1);
            selectedIndex = clickIndex;
            if (listener != null) {
                listener.onItemSelected((PriceTierInfo.PriceTier) clickData, selectedIndex);
            }
            // A full rebind is needed because the row that was selected before must also lose its
            // highlight.
            notifyDataSetChanged();
        }
    };

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterViewHolder(inflater.inflate(R.layout.buy_chapter_item_layout, parent, false), itemClickListener);
    }

    public void onBindItem(ChapterViewHolder holder, int position) {
        holder.bind(items.get(position), position, hasMore, getItemCount(), selectedIndex);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<PriceTierInfo.PriceTier> data, boolean hasMore) {
        items.clear();
        // Null or empty data leaves the list empty.
        if (!ListUtils.isEmpty(data)) {
            items.addAll(data);
        }
        notifyDataSetChanged();
        this.hasMore = hasMore;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((ChapterViewHolder) holder, position);
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public BaseTextView chapterCountTv;
        public BaseTextView discountTv;
        public LinearLayout rootLayout;

        public ChapterViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.rootView = itemView;
            chapterCountTv = itemView.findViewById(R.id.chapter_count_tv);
            discountTv = itemView.findViewById(R.id.discount_tv);
            rootLayout = itemView.findViewById(R.id.fl_root_view);
            rootView.setOnClickListener(listener);
        }

        public void bind(PriceTierInfo.PriceTier data, int position, boolean hasMore, int size, int selectedIndex) {
            rootView.setTag(R.id.tag_0, data);
            rootView.setTag(R.id.tag_1, position);
            // Label choice by position, e.g. with 3 tiers: row 0 gets the start-chapter text, row
            // 2 (size-1) the remaining-chapters text with its count, and row 1 the next-N text;
            // with a single tier, row 0 takes the first branch.
            if(position==0){
                chapterCountTv.setText(R.string.novel_start_chapter);
            }else if(position==size-1){
                chapterCountTv.setText(chapterCountTv.getContext().getString(R.string.buy_panel_residue_chapter,data.getCount()));
            }else{
                chapterCountTv.setText(chapterCountTv.getContext().getString(R.string.buy_panel_next_chapter,data.getCount()));
            }
            // The selected row gets the accent background and text color, and every other row gets
            // the neutral ones, so recycled views never keep a stale highlight.
            boolean isSelected = selectedIndex == position;
            discountTv.setText(discountTv.getContext().getString(R.string.buy_panel_pay_coin, data.getCost()));
            rootLayout.setBackground(ResourceUtils.getDrawable(chapterCountTv.getContext(), isSelected ? R.drawable.shape_solid_ff3c7e_10_stroke_none_radius_16dp : R.drawable.shape_solid_black_to_white_3_stroke_none_radius_16dp));
            chapterCountTv.setTextColor(ResourceUtils.getColor(chapterCountTv.getContext(), isSelected ? R.color.color_ff3c7e : R.color.color_black_to_white_90));
        }
    }

}
