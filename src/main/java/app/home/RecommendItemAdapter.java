/*
 * Binds HomeNovelInfo items into cells showing a cover, a name and a read count. The style chooses
 * both the layout and the spacing. Style 3 uses its own layout and keeps the inflated layout
 * params. Other styles get wrap-content params with a 20dp top margin and a 15dp right margin only
 * for style 1. The initial data is added to the adapter's list at construction.
 */
package app.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.model.HomeNovelInfo;
import com.mayday.readit.R;

import app.util.CountFormatter;
import app.util.DensityUtils;

import image.ImageLoader;
import image.ImageOptions;

import image.ImageRequestBuilder;

import app.image.display.RoundedCornersTransform;

import resource.ResourceUtils;

import adapters.BaseAdapter;

import java.util.List;

public class RecommendItemAdapter extends BaseAdapter<Object, BaseViewHolder> {

    public final int style;

    public RecommendItemAdapter(List data, int style) {
        // The layout is chosen once here; style 3 gets the three-item layout, and every other
        // value gets the default one.
        super(style == 3 ? R.layout.adapter_home_recommend_en_item_three : R.layout.adapter_home_recommend_en_item);
        this.style = style;
        // A null list starts the adapter empty.
        if (data != null) {
            getData().addAll(data);
        }
    }

    public ImageOptions coverOptions;//novel封面图片属性

    /**
     * Built lazily on the first bind that has a context, then reused for every cover.
     */
    public final ImageOptions createCoverOptions() {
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
        View itemView = holder.getView(R.id.adapter_home_tab_item);
        if (style != 3) {
            // Fresh LinearLayout params replace the item's params on each bind, e.g. style 1 gives
            // margins (0, 20dp, 15dp, 0) and style 2 gives (0, 20dp, 0, 0).
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtils.dp2px(20), style == 1 ? DensityUtils.dp2px(15) : 0, 0);
            itemView.setLayoutParams(layoutParams);
        }
        ImageView coverImg = holder.findView(R.id.cover);
        ImageLoader.getInstance().displayImage(entity.getCover(), coverImg, createCoverOptions());
        holder.setText(R.id.name_tv, entity.getName())
                .setText(R.id.play_count_tv, CountFormatter.formatCount(entity.getReadCount()));
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        bindNovel(helper, (HomeNovelInfo) item);
    }

}
