/*
 * Binds book covers into a banner. bindData casts each item to NovelInfo and passes it to
 * bindCover, which loads the picture into the iv_cover view of the layout_book_detail_cover layout
 * using one shared set of image options.
 */
package app.home

import android.content.Context
import android.widget.ImageView
import app.image.display.RoundedCornersTransform
import app.util.DensityUtils
import banner.BannerViewHolder
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.widget.banner.bookDetail.BookCoverAdapter
import com.mayday.readit.R
import image.ImageRequestBuilder
import image.ImageLoader
import resource.ResourceUtils

/**
 * 图书详情 --> 封面 Banner Adapter
 */
class BookDetailCoverBanner(val context: Context) : BookCoverAdapter() {

    override fun bindData(
        holder: BannerViewHolder?,
        item: Any?,
        position: Int,
        count: Int
    ) {
        // A non-null item that is not a NovelInfo makes this cast throw ClassCastException.
        bindCover(holder, item as NovelInfo?, position, count)
    }

    override fun getItemLayout(position: Int): Int {
        return R.layout.layout_book_detail_cover
    }

    //显示图像
    fun bindCover(
        holder: BannerViewHolder?,
        info: NovelInfo?,
        position: Int,
        count: Int
    ) {
        // No load is started when the holder, the view or the item is null.
        val ivCover = holder?.getView(R.id.iv_cover) as ImageView?
        if (ivCover != null && info != null) {
            ImageLoader.getInstance().load(info.picture, ivCover, coverOptions)
        }
    }

    /**
     * Built once on first use and shared by every page: 15 dp rounded corners, cover_bg_15 for
     * placeholder, error and fallback, with caching on.
     */
    private val coverOptions by lazy {
        val radius = DensityUtils.dpToPx(15f)

        ImageRequestBuilder.create()
            .transform(RoundedCornersTransform(radius))
            .placeholder(ResourceUtils.getDrawable(context, R.drawable.cover_bg_15))
            .error(ResourceUtils.getDrawable(context, R.drawable.cover_bg_15))
            .fallback(ResourceUtils.getDrawable(context, R.drawable.cover_bg_15))
            .setCache(true)
            .build()
    }

}
