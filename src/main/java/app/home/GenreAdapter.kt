/*
 * Binds genre tiles, each showing a name and a cover image loaded from the item's picture URL. One
 * set of image options is shared by every row and is built on first use. It gives 10dp rounded
 * corners, uses the same cover_bg_10 drawable while loading, for an empty URI and on failure, and
 * caches loaded images in memory.
 */
package app.home

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.model.ClassifyInfo
import com.mayday.readit.R
import app.util.DensityUtils
import resource.ResourceUtils
import image.ImageLoader
import image.ImageOptions
import app.image.display.RoundedCornersTransform
import image.ImageRequestBuilder
import adapters.BaseAdapter

class GenreAdapter : BaseAdapter<Any, BaseViewHolder>(R.layout.item_home_genres_class) {

    /**
     * Built lazily because it reads the adapter's context, which is only needed once the first row
     * binds; after that, every row reuses the same instance.
     */
    private val coverOptions: ImageOptions by lazy{
        // The corner radius goes through dp2px, so 10dp becomes 10 times the screen density in
        // pixels.
        ImageRequestBuilder.create()
            .displayer(RoundedCornersTransform(DensityUtils.dp2px(10f)))
            .showImageOnLoading(ResourceUtils.getDrawable(
                context,
                R.drawable.cover_bg_10
            ))
            .showImageForEmptyUri(ResourceUtils.getDrawable(
                context,
                R.drawable.cover_bg_10
            ))
            .showImageOnFail(ResourceUtils.getDrawable(
                context,
                R.drawable.cover_bg_10
            ))
            .cacheInMemory(true)
            .build()
    }

    public override fun convert(helper: BaseViewHolder, item: Any) {
        // Every item must be a ClassifyInfo, or this cast throws.
        genresConvert(helper, item as ClassifyInfo)
    }

    fun genresConvert(helper: BaseViewHolder, item: ClassifyInfo) {
        val iv_cover = helper.getView<ImageView>(R.id.iv_cover)
        val tv_title = helper.getView<TextView>(R.id.tv_title)
        tv_title.text = item.name
        // The view and the options are handed to the loader, which shows the placeholder when the
        // picture is empty or cannot be loaded.
        ImageLoader.getInstance().displayImage(
            item.picture,
            iv_cover,
            coverOptions
        )
    }
}
