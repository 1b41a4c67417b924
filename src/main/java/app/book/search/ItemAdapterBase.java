/*
 * Binds NovelInfo entries to rows of the book search list. Each row gets a rounded cover, a play
 * count with a type icon, a description, the name, a chapter count, a serial or finished label,
 * and an optional category with its dot. Subclasses can change the icon type, the status and
 * chapter texts, and the cover options, or hide the category. Row clicks are tracked by the
 * analytics Helper and then passed to the listener with the position.
 */
package app.book.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.NovelInfo;
import com.mayday.readit.R;

import app.user.IconResolver;
import app.util.CountFormatter;
import app.util.DensityUtils;
import app.image.display.RoundedCornersTransform;
import resource.ResourceUtils;

import image.ImageLoader;
import image.ImageOptions;

import party.analytics.android.sdk.autotrack.Helper;

import adapters.BaseAdapter;

import image.ImageRequestBuilder;

public class ItemAdapterBase extends BaseAdapter {
    /**
     * Cover load options: 5 dp rounded corners, cover_bg as the placeholder, error and fallback
     * image, and memory caching turned off. updateCoverOptions replaces them.
     */
    public ImageOptions requestOptions;
    public boolean categoryVisible = true;

    public ItemAdapterBase(Context context) {
        this.context = context;
        int px = DensityUtils.dpToPx(5);
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(px);
        requestOptions = ImageRequestBuilder.create()
                .transform(roundedCornersTransform)
                .placeholder(ResourceUtils.getDrawable(context, R.drawable.cover_bg))
                .error(ResourceUtils.getDrawable(context, R.drawable.cover_bg))
                .fallback(ResourceUtils.getDrawable(context, R.drawable.cover_bg))
                .cacheInMemory(false)
                .build();
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_book_search_item;
    }

    @Override
    public void convert(ItemHolder holder, final int position) {
        NovelInfo vo = (NovelInfo) items.get(position);
        final ImageView cover = (ImageView) holder.getView(R.id.cover);
        BaseTextView describeTv = (BaseTextView) holder.getView(R.id.describe_tv);
        BaseTextView hotTv = (BaseTextView) holder.getView(R.id.play_count_tv);
        ImageView playCountType = (ImageView) holder.getView(R.id.play_count_type);
        BaseTextView chapterCntTv = (BaseTextView) holder.getView(R.id.chapter_count_tv);
        BaseTextView status = (BaseTextView) holder.getView(R.id.end_flag);
        BaseTextView nameTv = (BaseTextView) holder.getView(R.id.name_tv);
        BaseTextView category = (BaseTextView) holder.getView(R.id.category);
        View categoryDivid = holder.getView(R.id.view_category_dot);
        // Every view except the name and root view is null-checked, so a layout from an overriding
        // getLayoutId can leave the others out.
        if (cover != null) {
            ImageLoader.getInstance().display(vo.getPicture(), cover,
                    requestOptions);
        }
        if (hotTv != null) {
            hotTv.setText(CountFormatter.formatCount( vo.getPlayCount()));
        }
        if (playCountType != null) {
            // The icon is picked from the book's type and getPlayCountType(), which is 1 unless a
            // subclass overrides it.
            playCountType.setImageResource(IconResolver.getTypeIcon(vo.getType(), getPlayCountType(), 0));
        }
        if (describeTv != null) {
            describeTv.setText(vo.getExplain());
        }
        // nameTv is not null-checked, so the layout must contain name_tv.
        nameTv.setText(vo.getName());


        if(chapterCntTv != null) {
            chapterCntTv.setText(getChapterText(chapterCntTv.getContext(), vo));
        }

        if (status != null) {
            status.setText(getEndText(status.getContext(), vo));
        }
        if (categoryVisible) {
            if (category != null) {
                // A null or empty classify name keeps the category's space (INVISIBLE) but removes
                // the dot entirely (GONE).
                if (TextUtils.isEmpty(vo.getClassifyName())) {
                    category.setVisibility(View.INVISIBLE);
                } else {
                    category.setVisibility(View.VISIBLE);
                    category.setText(vo.getClassifyName());
                }
            }
            if (categoryDivid != null) {
                categoryDivid.setVisibility(TextUtils.isEmpty(vo.getClassifyName())? View.GONE : View.VISIBLE);
            }
        } else {
            if (category != null) {
                category.setVisibility(View.INVISIBLE);
            }
            if (categoryDivid != null) {
                categoryDivid.setVisibility(View.GONE);
            }
        }

        // The lambda captures this bind's position, and each bind replaces the row's earlier click
        // listener.
        holder.getView(R.id.root_view).setOnClickListener(v -> onItemClick(position, v));
    }

    public final void onItemClick(int position, View v) {
        Helper.trackViewOnClick(v);
        // Tracking runs even when no listener is set, and the listener gets only the position, not
        // the view.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }



    public int getPlayCountType() {
        return 1;
    }

    /**
     * A finish value of 0 selects the in-serial string; any other value, such as 1, selects the
     * finished one.
     */
    public String getEndText(Context context, NovelInfo novelInfo) {
        return context.getString(novelInfo.getFinish() == 0 ? R.string.home_book_in_the_serial :
                R.string.home_page_head_end);
    }

    public String getChapterText(Context context, NovelInfo novelInfo) {
        return context.getString(R.string.home_page_book_chatper, novelInfo.getChapterCount());
    }

    /**
     * The px argument is treated as dp, so px 8 becomes DensityUtils.dpToPx(8) pixels. The given
     * drawable id serves as placeholder, error and fallback, and only rows bound afterwards use
     * the new options.
     */
    public void updateCoverOptions(Context context, int px, int placeHolder) {
        px = DensityUtils.dpToPx(px);
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(px);
        requestOptions = ImageRequestBuilder.create()
                .transform(roundedCornersTransform)
                .placeholder(ResourceUtils.getDrawable(context, placeHolder))
                .error(ResourceUtils.getDrawable(context, placeHolder))
                .fallback(ResourceUtils.getDrawable(context, placeHolder))
                .cacheInMemory(false)
                .build();
    }

    /**
     * This takes effect on each row's next convert; rows already bound keep their category until
     * they are rebound.
     */
    public void hideCategory() {
        this.categoryVisible = false;
    }
}
