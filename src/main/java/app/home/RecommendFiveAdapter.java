/*
 * Binds HomeNovelInfo items into cards laid out in groups of three, where the cards in the last
 * group fill the full width and the others use a fixed narrower width. It also loads the cover
 * with cached rounded-corner options and fills in the name, completion status, category and read
 * count. The category label is hidden when the category is empty.
 */
package app.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.model.HomeNovelInfo;
import com.mayday.readit.R;

import app.util.AppLogger;
import app.util.CountFormatter;
import app.util.DensityUtils;

import image.ImageLoader;
import image.ImageOptions;

import image.ImageRequestBuilder;

import app.image.display.RoundedCornersTransform;

import resource.ResourceUtils;

import adapters.BaseAdapter;

import app.core.DeviceInfo;

public class RecommendFiveAdapter extends BaseAdapter<Object, BaseViewHolder> {

    public final int itemWidth;

    public RecommendFiveAdapter() {
        super(R.layout.adapter_home_recommend_en_item_five);
        // Computed once at construction as the display width minus 118dp.
        this.itemWidth = DeviceInfo.getDisplayWidth() - DensityUtils.dp2px(118);
    }

    public ImageOptions coverOptions;//novel封面图片属性

    private ImageOptions createCoverOptions() {
        if (coverOptions == null) {
            if (getContext() != null) {
                int width = DensityUtils.dp2px(10);
                coverOptions = ImageRequestBuilder.create()
                        .transform(new RoundedCornersTransform(width))
                        .loadingImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
                        .emptyImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
                        .errorImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg_10))
                        .cacheInMemory(true)
                        .build();
            }
        }
        return coverOptions;
    }

    public void bindNovel(BaseViewHolder holder, HomeNovelInfo entity) {
        AppLogger.logDebug("log_home", "---------------");
        View rootView = holder.getView(R.id.cl_root);
        ViewGroup.LayoutParams lpRoot = rootView.getLayoutParams();
        // Example with 7 items: maxLine = 6/3+1 = 3; index 6 gives 6/3+1 = 3 and fills the width,
        // while indexes 0–5 get itemWidth. With 4 items, only index 3 fills the width; with 3 or
        // fewer, every card does.
        if (getData().size() >= 4) {//最后一行的item占满宽度
            int maxLine = (getData().size() - 1) / 3 + 1;
            // indexOf returns the first match by equals, so an item equal to an earlier one is
            // sized by the earlier one's index.
            if (getData().indexOf(entity) / 3 + 1 == maxLine) {
                // -1 is the value of MATCH_PARENT.
                lpRoot.width = -1;
            } else {
                lpRoot.width = itemWidth;
            }
        } else {
            lpRoot.width = -1;
        }
        rootView.setLayoutParams(lpRoot);
        ImageView coverImg = holder.findView(R.id.cover);
        ImageLoader.getInstance().displayImage(entity.getCover(), coverImg, createCoverOptions());
        // Status 1 selects the end label and any other status the not-finished label; the category
        // view is hidden when the category string is empty.
        holder.setText(R.id.name_tv, entity.getName())
                .setText(R.id.chapter_count_tv, getContext().getString(entity.getStatus() == 1 ? R.string.home_page_head_end_en : R.string.classify_filter_finish_no))
                .setText(R.id.category, getContext().getString(R.string.category_start_point, entity.getCategory()))
                .setVisible(R.id.category, !TextUtils.isEmpty(entity.getCategory()))
                .setText(R.id.play_count_tv, CountFormatter.formatCount(entity.getReadCount()));
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        bindNovel(helper, (HomeNovelInfo) item);
    }

}
