/*
 * RecyclerView adapter for watch-history videos, where each row shows a cover, a name, a "watched
 * to" episode line, an add-to-shelf button and a delete button inside a swipe layout. The adapter
 * owns one mutable list. updateItems, removeItem and clearItems each change that list and then
 * send the matching notify call, so the RecyclerView stays in step with it. bindData stores each
 * row's position and entity as view tags. The click listener set once per holder reads those tags
 * back and forwards taps to the external ItemActionListener.
 */
package app.shelf

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.image.display.RoundedCornersTransform
import image.ImageLoader
import image.ImageOptions
import image.ImageRequestBuilder
import resource.ResourceUtils
import app.language.LanguageHelper
import listener.ClickListener
import app.util.DensityUtils

import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.widget.AddShelfView
import com.pelnoren.audiobook.widget.SwipeMenuLayout
import com.mayday.readit.R

class HistoryVideoAdapter(val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once at construction, so mContext must already be usable here: 5dp rounded corners,
     * cover_bg for placeholder, error and fallback, with caching turned off.
     */
    private val displayOptions: ImageOptions = ImageRequestBuilder.newBuilder()
        .transform(RoundedCornersTransform(DensityUtils.dpToPx(5f)))
        .placeholder(ResourceUtils.getDrawable(mContext, R.drawable.cover_bg))
        .error(ResourceUtils.getDrawable(mContext, R.drawable.cover_bg))
        .fallback(ResourceUtils.getDrawable(mContext, R.drawable.cover_bg))
        .setCache(false)
        .build()

    /**
     * When this is null, taps are ignored, except that the add-shelf view still runs its
     * animation.
     */
    var listener: ItemActionListener? = null
    private val items = mutableListOf<EpisodeVideoEntity>()

    /**
     * A null list does nothing. With replace the list is cleared and fully refreshed; otherwise
     * items are appended, e.g. 3 existing plus 2 new notifies an insertion starting at 3 with
     * count 2.
     */
    fun updateItems(items: List<EpisodeVideoEntity>?, replace: Boolean) {
        items?.let {
            if (replace) {
                this.items.clear()
            }
            // Read after the optional clear, so it marks where the appended range starts.
            val oldSize: Int = this.items.size
            this.items.addAll(it)
            if (replace) {
                notifyDataSetChanged()
            } else {
                notifyItemRangeInserted(oldSize, it.size)
            }
        }
    }

    fun getItem(index: Int): EpisodeVideoEntity? {
        // An out-of-range index, including -1, returns null instead of throwing, and bindData then
        // leaves the row untouched.
        return if (index in 0..<items.size) items[index] else null
    }

    /**
     * The argument is compared with videoId, and only the first match is removed; when nothing
     * matches, nothing happens.
     */
    fun removeItem(episodeId: Int) {
        val index = items.indexOfFirst { episodeId == it.videoId }
        if (index > -1 && index < items.size) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun refreshEntity(videoId: Int) {
        val index = items.indexOfFirst { it.videoId == videoId }
        if (index >= 0) {
            items[index].apply {
                // only reads the favorite flag, the value is not used
                favorite
            }
        }
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Ids are returned in list order, duplicates included.
     */
    fun getEpisodeIds(): List<Int> {
        return items.map { it.videoId }.toList()
    }

    fun findItemById(videoId: Int): EpisodeVideoEntity? {
        return items.firstOrNull { it.videoId == videoId }
    }

    /**
     * Returns the lastPlayTime of the final entry, not an id, or -1 when the list is empty.
     */
    fun getLastEpisodeId(): Int {
        return items.takeIf { it.isNotEmpty() }
            ?.lastOrNull()
            ?.lastPlayTime ?: -1
    }

    fun isEmpty() = items.isEmpty()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Inflated with parent for layout params but not attached, because the RecyclerView attaches
     * it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_history_video, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
        bindViewHolder(holder as ItemViewHolder, position)
    }

    fun bindViewHolder(holder: ItemViewHolder, position: Int) {
        // Both index and entity come from bindingAdapterPosition instead of the position argument;
        // if that is NO_POSITION (-1), getItem yields null and nothing is bound.
        holder.bindData(holder.bindingAdapterPosition, getItem(holder.bindingAdapterPosition))
    }

    interface ItemActionListener {
        fun onDeleteClick(position: Int, entity: EpisodeVideoEntity)
        fun onItemClick(position: Int, entity: EpisodeVideoEntity)
        fun onAddShelfClick(position: Int, entity: EpisodeVideoEntity)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up on first use, and the !! throws if the layout lacks that id.
         */
        private val rootView: SwipeMenuLayout by lazy { itemView.findViewById(R.id.root_view)!! }
        private val mClContent: ConstraintLayout by lazy { itemView.findViewById(R.id.cl_content)!! }
        private val mCover: ImageView by lazy { itemView.findViewById(R.id.cover)!! }
        private val mNameTv: TextView by lazy { itemView.findViewById(R.id.name_tv)!! }
        private val mUpdateInfoTv: TextView by lazy { itemView.findViewById(R.id.update_info_tv)!! }
        private val mViewAddBookshelf: AddShelfView by lazy { itemView.findViewById(R.id.view_add_bookshelf)!! }
        private val mTvDelete: TextView by lazy { itemView.findViewById(R.id.tv_delete)!! }

        /**
         * A single listener is created per holder and kept across recycling, so it reads position
         * and entity from tags set at bind time instead of capturing them.
         */
        init {
            val clickListener: ClickListener = object : ClickListener() {
                override fun onViewClick(view: View?) {
                    val position: Any? = itemView.getTag(R.id.tag_0)
                    val entity: Any? = itemView.getTag(R.id.tag_1)
                    // Before the first bind, the tags are absent and taps fall through without
                    // effect.
                    if (position is Int && entity is EpisodeVideoEntity) {
                        when(view) {
                            mTvDelete -> {
                                listener?.onDeleteClick(position, entity)
                            }
                            mClContent -> {
                               listener?.onItemClick(position, entity)
                            }
                            mViewAddBookshelf -> {
                                // The add-shelf view switches to its added state with animation
                                // before the listener is told.
                                mViewAddBookshelf.setAddShelfWithAnim(true)
                                listener?.onAddShelfClick(position, entity)
                            }
                        }
                    }
                }
            }
            mTvDelete.setOnClickListener(clickListener)
            mClContent.setOnClickListener(clickListener)
            mViewAddBookshelf.setOnClickListener(clickListener)
        }

        fun bindData(position: Int, entity: EpisodeVideoEntity?) {
            // A null entity leaves whatever the recycled row showed before.
            entity?.run {
                ImageLoader.getInstance().display(this.cover, mCover, displayOptions)
                mNameTv.text = LanguageHelper.getInstance().convertText(this.name)
                mUpdateInfoTv.text = mContext.getString(R.string.video_watch_to, this.lastPlayEpisodeNum)
                // Only favorite == 1 hides the button, and INVISIBLE keeps its space in the
                // layout; any other value shows it.
                if (this.favorite == 1) {
                    mViewAddBookshelf.setVisibility(View.INVISIBLE)
                } else {
                    mViewAddBookshelf.setVisibility(View.VISIBLE)
                }
                // Status is reset to false on every bind, whatever favorite holds.
                mViewAddBookshelf.setStatus(false)
                // These tags are what the click listener reads.
                itemView.setTag(R.id.tag_0, position)
                itemView.setTag(R.id.tag_1, entity)
            }
        }
    }
}
