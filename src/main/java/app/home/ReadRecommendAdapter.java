package app.home;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.AddShelfView;
import com.mayday.readit.R;

import app.config.AppConfig;
import app.util.CountFormatter;
import app.util.DensityUtils;

import image.ImageLoader;
import image.ImageOptions;

import listener.ClickListener;

import adapters.BaseAdapter;

import image.ImageRequestBuilder;

import app.image.display.RoundedCornersTransform;

import resource.ResourceUtils;

public class ReadRecommendAdapter extends BaseAdapter<Object, BaseViewHolder> {
    /**
     * When true, every row shows the read button and hides the add-to-shelf view, whatever the
     * book's shelf state.
     */
    public boolean editable;

    public Typeface typeface;

    public ReadRecommendListener listener;

    public ReadRecommendAdapter() {
        super(R.layout.item_read_recommend);
        // Registers read_rv for the base adapter's child-click handling. bindNovel also sets its
        // own click listener on that view.
        addChildClickViewIds(R.id.read_rv);
    }

    /**
     * Built once, on first use with a context, then reused. The result stays null while there is
     * no context.
     */
    public ImageOptions coverOptions;//novel封面图片属性

    private ImageOptions buildCoverOptions() {
        if (coverOptions == null) {
            if (getContext() != null) {
                coverOptions = ImageRequestBuilder.create()
                        .transform(new RoundedCornersTransform(DensityUtils.dp2px(5)))
                        .loadingImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg))
                        .emptyImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg))
                        .errorImage(ResourceUtils.getDrawable(getContext(), R.drawable.cover_bg))
                        .cacheInMemory(false)
                        .build();
            }
        }
        return coverOptions;
    }

    public void bindNovel(BaseViewHolder holder, NovelInfo novel) {
        ImageView coverImg = holder.getView(R.id.cover);
        ImageLoader.getInstance().displayImage(novel.getCover(), coverImg, buildCoverOptions());
        // A status of 0 gets the serial label. Any other status gets the finished label.
        String chapterStr = getContext().getString((novel.getStatus() == 0) ? R.string.home_page_head_serial : R.string.classify_filter_finish_end);
        BaseTextView playCount = holder.getView(R.id.play_count_tv);
        TextView tvKind = holder.getView(R.id.tv_status);
        tvKind.setText(chapterStr);
        int readNum = novel.getReadCount();
        // The count is shown only above 1000, for example 1001 and up. At 1000 or below the view
        // is hidden.
        if (readNum > 1000) {
            playCount.setVisibility(View.VISIBLE);
            playCount.setText(CountFormatter.formatCount(novel.getReadCount()) + " · ");
        } else
            playCount.setVisibility(View.GONE);
        BaseTextView rvTv = holder.getView(R.id.read_rv);
        AddShelfView addLibrary = holder.getView(R.id.add_library);
        // New listeners are made on every bind, so a recycled row always acts on the novel it is
        // currently bound to.
        addLibrary.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onAddShelf(novel);
                    // The add animation runs only when a listener exists, and it is not tied to
                    // whether the shelf add succeeded.
                    addLibrary.setAddShelfWithAnim(true);
                }
            }
        });

        rvTv.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onNovelClick(novel);
                }
            }
        });

        if (editable) {
            rvTv.setVisibility(View.VISIBLE);
            addLibrary.setVisibility(View.GONE);
        } else {

            // INVISIBLE keeps the read button's space, so the row layout does not shift between
            // modes.
            rvTv.setVisibility(View.INVISIBLE);
            addLibrary.setVisibility(novel.isInShelf() ? View.GONE : View.VISIBLE);
            addLibrary.setStatus(novel.isInShelf());
        }

        TextView nameTv = holder.getView(R.id.name_tv);
        TextView introTv = holder.getView(R.id.introduction_tv);
        nameTv.setText(novel.getName());
        introTv.setText(novel.getIntroduction());
        // Gets a color resource id from the reading theme, and it is resolved against the context
        // below.
        int currentTheme = AppConfig.getInstance().getReadSetting().getTheme().fontColorRes;
        nameTv.setTypeface(typeface);
        introTv.setTypeface(typeface);
        playCount.setTypeface(typeface);
        tvKind.setTypeface(typeface);

        nameTv.setTextColor(ResourceUtils.getColor(getContext(), currentTheme));
        introTv.setTextColor(ResourceUtils.getColor(getContext(), R.color.color_black_to_white_50));
        playCount.setTextColor(ResourceUtils.getColor(getContext(), R.color.color_black_to_white_30));
        tvKind.setTextColor(ResourceUtils.getColor(getContext(), R.color.color_black_to_white_30));
        playCount.setDrawableWithBoundsSize(ResourceUtils.getDrawable(getContext(), R.drawable.public_readingtime_grey));

        addLibrary.setWhiteBackground();

    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setListener(ReadRecommendListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        bindNovel(helper, (NovelInfo) item);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public static interface ReadRecommendListener {
        public void onNovelClick(NovelInfo novel);

        public void onAddShelf(NovelInfo novel);
    }

}
