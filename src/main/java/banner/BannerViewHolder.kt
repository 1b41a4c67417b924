package banner

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The view holder of one page of a looping cover banner: the page's views are looked up once by id
 * through getView and kept.
 */
open class BannerViewHolder(itemView: View) : BaseViewHolder(itemView)
