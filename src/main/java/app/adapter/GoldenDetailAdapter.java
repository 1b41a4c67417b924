/*
 * Shows a coin transaction history in a RecyclerView. Entries are held in one list that setItems
 * replaces and addItems appends to, and each change is followed by a full refresh. getItemViewType
 * marks single-novel and video purchases as unlock rows, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder then hands each entry to its holder's bind, where the unlock
 * holder adds a title on top of the common amount, time and icon.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ListUtils;
import app.util.TimeUtils;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.GoldenConsumeInfo;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

import resource.ResourceUtils;

public class GoldenDetailAdapter extends RecyclerView.Adapter {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_UNLOCK_CHAPTER = 1;
    public final LayoutInflater inflater;

    public final List items;

    public GoldenDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList();
    }

    public void addItems(List items) {
        // When ListUtils reports the input empty, nothing is appended and no refresh is issued.
        if (!ListUtils.isCollectionEmpty(items)) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public GoldenConsumeInfo getItem(int position) {
        // An index at or beyond the list size returns null rather than throwing, and bind leaves
        // the row untouched on null.
        return position < items.size() ? (GoldenConsumeInfo) items.get(position) : null;
    }

    public void setItems(List items) {
        // The list is cleared first, so an empty input still empties it, and the refresh below
        // runs in every case so the view shows the cleared state.
        this.items.clear();
        if (!ListUtils.isCollectionEmpty(items)) {
            this.items.addAll(items);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int index) {
        int type = TYPE_NORMAL;
        GoldenConsumeInfo goldenConsumeInfo = (GoldenConsumeInfo) getItem(index);
        String changeType = goldenConsumeInfo.getChangeType();
        // "buyNovelSingle" or "buyVideo" gives type 1, while "buyNovelBatch" stays the normal type
        // even though bind still gives it the chapter icon.
        if (TextUtils.equals(changeType, "buyNovelSingle") || TextUtils.equals(changeType, "buyVideo")) {
            type = TYPE_UNLOCK_CHAPTER;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // The entry is looked up by the position the holder reports at bind time, not by the index
        // argument.
        GoldenConsumeInfo goldenConsumeInfo = (GoldenConsumeInfo) this.getItem(viewHolder.getBindingAdapterPosition());
        // UnlockViewHolder is tested first because it subclasses GoldenDetailViewHolder; with the
        // order reversed, unlock rows would take the base branch and never get their title.
        if (viewHolder instanceof UnlockViewHolder) {
            ((UnlockViewHolder) viewHolder).bind(goldenConsumeInfo);
        } else if (viewHolder instanceof GoldenDetailViewHolder) {
            ((GoldenDetailViewHolder) viewHolder).bind(goldenConsumeInfo);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The literal 1 is the value of TYPE_UNLOCK_CHAPTER that getItemViewType returns.
        if (viewType == 1) {
            view = this.inflater.inflate(R.layout.golden_detail_activity_item_unlock, parent, false);
            return new UnlockViewHolder(view);
        } else {
            view = this.inflater.inflate(R.layout.golden_detail_activity_item, parent, false);
            return new GoldenDetailViewHolder(view);
        }
    }

    /**
     * Holder for plain rows; colours and views are resolved once at creation, so bind only sets
     * text, colour and icon.
     */
    public static class GoldenDetailViewHolder extends RecyclerView.ViewHolder {
        public final Context context;
        public final BaseTextView contentView;
        public final BaseTextView timeView;
        public final BaseTextView countView;
        public final ImageView iconView;
        public final int normalColor;
        public final int highlightColor;

        public GoldenDetailViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.normalColor = ResourceUtils.getColor(itemView.getContext(), R.color.color_19_to_white_90);
            this.highlightColor = ResourceUtils.getColor(itemView.getContext(), R.color.color_Pink);
            this.contentView = (BaseTextView) itemView.findViewById(R.id.tvGoldenDetailContent);
            this.timeView = (BaseTextView) itemView.findViewById(R.id.tvTime);
            this.countView = (BaseTextView) itemView.findViewById(R.id.tvGoldenCount);
            this.iconView = (ImageView) itemView.findViewById(R.id.iconGold);
        }

        public void bind(GoldenConsumeInfo goldenConsumeInfo) {
            if (goldenConsumeInfo != null) {
                this.contentView.setText(goldenConsumeInfo.getText());
                this.timeView.setText(TimeUtils.formatDateTimeLocalized(goldenConsumeInfo.getCreateTime()));
                // A consumeType of "coupon" switches the label to bonus and, for credits, to the
                // bonus coin icon.
                boolean bonus = TextUtils.equals("coupon", goldenConsumeInfo.getConsumeType());
                boolean unlock = TextUtils.equals(goldenConsumeInfo.getChangeType(), "buyNovelSingle") || TextUtils.equals(goldenConsumeInfo.getChangeType(), "buyNovelBatch");
                String usedDesc = this.context.getString(bonus ? R.string.bonus : R.string.coins);
                String content;
                // Zero counts as a credit. An amount of 50 from a coupon shows "+50" with the
                // bonus label below in the normal colour, and -30 shows "-30", with the sign taken
                // from the number, in the highlight colour with the buy icon.
                if (goldenConsumeInfo.getAmount() >= 0L) {
                    this.iconView.setImageResource(bonus ? R.drawable.coin_icn_bonus : R.drawable.details_icn_gold_48);
                    this.countView.setTextColor(this.normalColor);
                    content = "+" + goldenConsumeInfo.getAmount() + "\n" + usedDesc;
                } else {
                    this.countView.setTextColor(this.highlightColor);
                    this.iconView.setImageResource(R.drawable.details_icn_buy_48);
                    content = goldenConsumeInfo.getAmount() + "\n" + usedDesc;
                }

                // This runs after the amount branch, so novel single or batch purchases override
                // whichever icon was chosen above.
                if (unlock) {
                    iconView.setImageResource(R.drawable.coin_icn_buy_chapter);
                }

                this.countView.setText(content);
            }
        }
    }

    /**
     * Holder for unlock rows, with the parent's fields and binding plus a title view.
     */
    public static final class UnlockViewHolder extends GoldenDetailViewHolder {
        public final TextView titleView;

        public UnlockViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tvGoldenDetailTitle);
        }

        @Override
        public void bind(GoldenConsumeInfo goldenConsumeInfo) {
            super.bind(goldenConsumeInfo);
            if (goldenConsumeInfo != null) {
                // "buyVideo" shows the video title; any other change type routed to this holder,
                // such as "buyNovelSingle", shows the book title.
                titleView.setText(TextUtils.equals(goldenConsumeInfo.getChangeType(), "buyVideo") ? R.string.golden_detail_type_video : R.string.golden_detail_type_book);
            }
        }
    }
}
