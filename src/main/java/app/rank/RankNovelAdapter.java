/*
 * Binds ranked novel rows on top of the shared item adapter. It adds a rank number taken from the
 * position, a separate color for each of the top three ranks, and a metric badge whose icon and
 * count depend on rankType. A store-style flag, fixed at construction, picks the layout, hides the
 * category and gives each row a fixed width and height. setRankType and setItemHeight only store
 * their values, so they take effect on the next bind.
 */
package app.rank;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.NovelInfo;
import com.mayday.readit.R;

import app.book.search.ItemAdapterBase;

import app.core.DeviceInfo;

import adapters.BaseAdapter;

import app.util.CountFormatter;
import app.util.DensityUtils;
import app.util.ListUtils;

public class RankNovelAdapter extends ItemAdapterBase {
    public boolean storeStyle = false;
    public int itemHeight = 0;
    public int rankType = 0;
    /**
     * Computed once when the adapter is created: the display width minus 120dp converted to
     * pixels, used as the row width in store style.
     */
    public final int itemWidth = DeviceInfo.getDisplayWidth() - DensityUtils.dpToPx(120.0F);

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public RankNovelAdapter(Context context, boolean storeStyle) {
        super(context);
        this.storeStyle = storeStyle;
        if (storeStyle) {
            hideCategory();
        }
    }

    @Override
    public int getLayoutId() {
        return storeStyle ? R.layout.adapter_book_store_rank_item : R.layout.adapter_book_rank_en_item;
    }

    @Override
    public void onBindItem(BaseAdapter.ItemHolder holder, int position) {
        super.onBindItem(holder, position);

        TextView tv_rank_no = (TextView) holder.getView(R.id.tv_rank_no);
        BaseTextView tv_heat_value = (BaseTextView) holder.getView(R.id.tv_heat_value);
        // Ranks start at 1, so position 0 shows 1. This is set before the context check, so the
        // number appears even when there is no context.
        tv_rank_no.setText(String.valueOf(position + 1));
        if (context == null) {
            return;
        }

        if (position == 0) {
            tv_rank_no.setTextColor(ContextCompat.getColor(context, R.color.color_rank_no_1));
        } else if (position == 1) {
            tv_rank_no.setTextColor(ContextCompat.getColor(context, R.color.color_rank_no_2));
        } else if (position == 2) {
            tv_rank_no.setTextColor(ContextCompat.getColor(context, R.color.color_rank_no_3));
        } else {
            tv_rank_no.setTextColor(ContextCompat.getColor(context, R.color.color_rank_no_other));
        }
        int displayValue = 0;
        int resId = R.drawable.icon_rank_heat;
        // Types 0 and 4 show heat, 1 favorites, 2 reading count and 3 subscriptions. Any other
        // value keeps the heat icon with a count of 0.
        switch (rankType) {
            case 0:
            case 4:
                displayValue = ((NovelInfo) items.get(position)).getHeatValue();
                break;
            case 3:
                resId = R.drawable.icon_rank_unlock;
                displayValue = ((NovelInfo) items.get(position)).getSubscribeNum();
                break;
            case 1:
                resId = R.drawable.icon_rank_favorite;
                displayValue = ((NovelInfo) items.get(position)).getFavoriteNum();
                break;
            case 2:
                resId = R.drawable.icon_rank_review;
                displayValue = ((NovelInfo) items.get(position)).getReadingNum();
                break;
        }

        tv_heat_value.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, resId), null, null, null);
        tv_heat_value.setText(CountFormatter.formatCount(displayValue));

        if (storeStyle) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = itemWidth;
            // A non-positive itemHeight falls back to 100dp; for example, the default 0 gives
            // dpToPx(100).
            lp.height = itemHeight > 0 ? itemHeight : DensityUtils.dpToPx(100.0F);
        }
    }

    /**
     * Scans the list in order and returns the index of the first item whose novel id matches, or
     * -1 when the list is empty or nothing matches.
     */
    public int findPositionById(int id) {
        int position = -1;
        if (!ListUtils.isCollectionEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                if (id == ((NovelInfo) items.get(i)).getNovelId()) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }
}
