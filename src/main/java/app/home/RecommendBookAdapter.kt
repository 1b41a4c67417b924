/*
 * Shows recommended books. Each row loads the book's picture into iv_cover with rounded-corner
 * options and writes its name into name_tv.
 */
package app.home

import adapters.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.image.display.RoundedCornersTransform
import app.util.DensityUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R
import image.ImageRequestBuilder
import image.ImageLoader
import resource.ResourceUtils

class RecommendBookAdapter :
    BaseAdapter<NovelInfo, BaseViewHolder>(R.layout.item_book_detial_recommend) {
    override fun convert(holder: BaseViewHolder, item: NovelInfo) {
        //获取封面
        val ivCover = holder.getView<ImageView>(R.id.iv_cover)
        ImageLoader.getInstance().load(item.picture, ivCover, coverOptions)

        //获取标题
        holder.getView<TextView>(R.id.name_tv).setText(item.name)
    }

    /**
     * Created on the first convert call and reused for every row: 10 dp corners and cover_bg_10
     * for placeholder, error and fallback. Unlike the banner's options, there is no setCache call.
     */
    val coverOptions by lazy {
        val radius = DensityUtils.dpToPx(10f)

        ImageRequestBuilder.create()
            .transform(RoundedCornersTransform(radius))
            .placeholder(ResourceUtils.getDrawable(context, R.drawable.cover_bg_10))
            .error(ResourceUtils.getDrawable(context, R.drawable.cover_bg_10))
            .fallback(ResourceUtils.getDrawable(context, R.drawable.cover_bg_10))
            .build()
    }

}
