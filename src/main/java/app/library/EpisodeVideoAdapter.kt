package app.library

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtils
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.mayday.readit.R
import image.ImageLoader
import image.ImageOptions
import app.image.display.RoundedCornersTransform
import listener.ClickListener
import image.ImageRequestBuilder

class EpisodeVideoAdapter(
    val mContext: Context,
    val selectMode: Boolean = false
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Outside select mode this list may end with one extra entry whose extraSecond is 1; callers
     * wanting only real entries should use getNonPlaceholderItems.
     */
    val items: MutableList<EpisodeVideoEntity> = mutableListOf()
    var listener: EpisodeActionListener? = null
    /**
     * Built once on first use and shared by every holder, so all covers get the same 10dp rounding
     * and fallback drawable.
     */
    private val requestOptions: ImageOptions by lazy {
        ImageRequestBuilder.getInstance()
            .transform(RoundedCornersTransform(DensityUtils.dpToPx(10f)))
            .placeholder(R.drawable.cover_bg_10)
            .error(R.drawable.cover_bg_10)
            .fallback(R.drawable.cover_bg_10)
            .cacheable(false)
            .build()
    }

    private fun getItem(position: Int): EpisodeVideoEntity? {
        if (position in items.indices) {
            return items[position]
        }
        return null
    }

    /**
     * A null or empty list changes nothing and triggers no refresh.
     */
    fun addItems(list: List<EpisodeVideoEntity>?) {
        if (!list.isNullOrEmpty()) {
            // An item with extraSecond == 1 is the trailing "add" tile; new items go before it
            if (items.isNotEmpty() && items.last().extraSecond == 1) {
                items.addAll(items.size - 1, list)
            } else {
                items.addAll(list)
            }
            // The add tile is kept only while fewer than 50 entries are shown. With 40 entries
            // plus the tile and 20 added, size is 61, so the tile is dropped, leaving 60 real
            // entries. With 10 entries and no tile and 5 added, size is 15, so a tile is appended.
            if (!selectMode) {
                if (items.size > 50 && items.last().extraSecond == 1) {
                    items.removeAt(items.lastIndex)
                } else if (items.isNotEmpty() && (items.size >= 50 || items.last().extraSecond == 1)) {
                    // do nothing
                } else {
                    val last = EpisodeVideoEntity().apply {
                        extraSecond = 1
                    }
                    items.add(last)
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Returns lastPlayTime of the last real entry, skipping a trailing add tile; 0 when there is
     * no real entry.
     */
    fun getLastItemId(): Int {
        if (items.isNotEmpty()) {
            if (items.last().extraSecond != 1) {
                return items.last().lastPlayTime
            } else if (items.size >= 2) {
                return items[items.size - 2].lastPlayTime
            }
        }
        return 0
    }

    fun getListener(): EpisodeActionListener? {
        return listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun findItemById(id: Int): EpisodeVideoEntity? {
        val index = items.indexOfFirst { it.videoId == id }
        if (index > -1) {
            return items[index]
        }
        return null
    }

    /**
     * Returns a new list, so changing it leaves the adapter's items untouched.
     */
    fun getNonPlaceholderItems() : List<EpisodeVideoEntity>{
        val list = mutableListOf<EpisodeVideoEntity>()
        items.forEach {
            if (it.extraSecond != 1) {
                list.add(it)
            }
        }
        return list
    }

    fun hasPlayableItems() : Boolean{
        // An entry counts only with a positive videoId; the add tile is excluded even if its
        // videoId is set.
        return items.indexOfFirst { it.videoId > 0 && it.extraSecond != 1} > -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as VideoViewHolder) {
            // Reads bindingAdapterPosition at bind time rather than the passed position.
            bind(holder.bindingAdapterPosition, getItem(holder.bindingAdapterPosition))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The default implementation does a full bind, so the checkbox update below runs after a
        // complete rebind.
        super.onBindViewHolder(holder, position, payloads)
        payloads.forEach {
            if (it is String && it == "payload_change_check") {
                with(holder as VideoViewHolder) {
                    updateSelection(getItem(holder.bindingAdapterPosition))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(mContext).inflate(R.layout.item_lib_video, parent, false)
        return VideoViewHolder(itemView)
    }

    fun removeItemById(id: Int) {
        val index = items.indexOfFirst { it.videoId == id }
        if (index > -1) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * Null leaves the current items untouched. An empty list outside select mode leaves only the
     * add tile.
     */
    fun setItems(list: List<EpisodeVideoEntity>?) {
        if (list != null) {
            items.clear()
            items.addAll(list)
            // Checks the incoming list's size, not including the tile, against the same 50 limit
            // used by addItems.
            if (list.size < 50 && !selectMode) {
                val last = EpisodeVideoEntity().apply {
                    extraSecond = 1
                }
                items.add(last)
            }
            notifyDataSetChanged()
        }
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mCover: ImageView by lazy { itemView.findViewById(R.id.cover)!! }
        private val mTvTotalEpisodes: TextView by lazy { itemView.findViewById(R.id.tv_total_episodes)!! }
        private val addBgView: View by lazy { itemView.findViewById(R.id.view_add_lib_bg)!! }
        private val addIconView: ImageView by lazy { itemView.findViewById(R.id.iv_add_lib_icon)!! }
        private val mGroupAdd: Group by lazy { itemView.findViewById(R.id.group_add)!! }
        private val mNameTv: TextView by lazy { itemView.findViewById(R.id.name_tv)!! }
        private val mTvWatchTo: TextView by lazy { itemView.findViewById(R.id.tv_watch_to)!! }
        private val mIvSelect: ImageView by lazy { itemView.findViewById(R.id.iv_select)!! }

        /**
         * Listeners are attached once per holder; the entry and position are read from view tags
         * set in bind, so recycled holders report what they currently show.
         */
        init {
            itemView.setOnClickListener(object : ClickListener() {
                override fun onViewClick(v: View) {
                    val data = itemView.getTag(R.id.tag_0)
                    val position = itemView.getTag(R.id.tag_1)
                    if (data is EpisodeVideoEntity && position is Int) {
                        listener?.onItemClick(position, data)
                    }
                }

            })
            // The long click is consumed only when an entry has been bound; otherwise it returns
            // false and is passed on.
            itemView.setOnLongClickListener {
                val data = itemView.getTag(R.id.tag_0)
                if (data is EpisodeVideoEntity) {
                    listener?.onItemLongClick(data)
                    true
                } else {
                    false
                }
            }
        }

        /**
         * Every view's visibility is set on both branches because holders are recycled between
         * tiles and real entries. A null entry leaves the views and tags as they were.
         */
        fun bind(position: Int, data: EpisodeVideoEntity?) {
            if (data != null) {
                itemView.setTag(R.id.tag_0, data)
                itemView.setTag(R.id.tag_1, position)
                if (data.extraSecond == 1) {
                    mGroupAdd.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the cover's space, so the tile occupies the
                    // same cell size as a real entry.
                    mCover.visibility = View.INVISIBLE
                    mTvTotalEpisodes.visibility = View.GONE
                    mNameTv.visibility = View.GONE
                    mTvWatchTo.visibility = View.GONE
                    mIvSelect.visibility = View.GONE
                } else {
                    mGroupAdd.visibility = View.GONE
                    mCover.visibility = View.VISIBLE
                    mTvTotalEpisodes.visibility = if (selectMode) View.GONE else View.VISIBLE
                    mNameTv.visibility = View.VISIBLE
                    mIvSelect.visibility = if (selectMode) View.VISIBLE else View.GONE
                    ImageLoader.getInstance().load(data.cover, mCover, requestOptions)
                    mNameTv.text = data.name
                    if (data.lastPlayEpisodeIdx > 0) {
                        mTvWatchTo.visibility = View.VISIBLE
                        mTvWatchTo.text =
                            mContext.getString(R.string.video_watch_to, data.lastPlayEpisodeNum)
                    } else {
                        // INVISIBLE keeps row height even when nothing has been watched.
                        mTvWatchTo.visibility = View.INVISIBLE
                    }
                    if (selectMode) {
                        mIvSelect.setImageResource(
                            if (data.extraFirst == 1) {
                                R.drawable.public_checkbox_fill_36
                            } else {
                                R.drawable.public_checkbox_unfill_36
                            }
                        )
                    } else {
                        mTvTotalEpisodes.text = mContext.getString(R.string.all_episode_sums, data.episodeCount)
                    }
                }
            }
        }

        /**
         * Only redraws the checkbox, so a selection change can skip reloading the cover; does
         * nothing outside select mode.
         */
        fun updateSelection(data: EpisodeVideoEntity?) {
            if (data != null && selectMode) {
                mIvSelect.setImageResource(
                    if (data.extraFirst == 1) {
                        R.drawable.public_checkbox_fill_36
                    } else {
                        R.drawable.public_checkbox_unfill_36
                    }
                )
            }
        }
    }

    fun setListener(listener: EpisodeActionListener?) {
        this.listener = listener
    }

    interface EpisodeActionListener {

        fun onItemLongClick(data: EpisodeVideoEntity)

        fun onItemClick(position: Int, data: EpisodeVideoEntity)
    }

}
