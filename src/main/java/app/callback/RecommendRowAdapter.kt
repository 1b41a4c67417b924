/*
 * Shows video items as rows with a cover, a name and an episode-count line, and reports a tap on a
 * row to a ResultListener. setItems replaces the list and redraws all rows. onBindViewHolder
 * passes each holder to bindHolder, which looks up the item by the holder's current adapter
 * position and hands it to bind. bind stores the item as a view tag that the click handler later
 * reads, so clicks always report the data last bound to that row.
 */
package app.callback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mayday.readit.R

import image.ImageLoader
import image.ImageOptions

import app.user.VideoSection

import listener.ClickListener

class RecommendRowAdapter(val imageOptions: ImageOptions) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<VideoSection.VideoItem> = ArrayList()
    private var listener: ResultListener? = null
    /**
     * Forwarded with every click as given to the most recent setItems; all rows share it.
     */
    private var selectedIndex: Int = 0

    fun setItems(items: List<VideoSection.VideoItem>?, selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        // With null or an empty list, only selectedIndex changes; the old rows remain and no
        // redraw is requested.
        if (items.isNullOrEmpty()) {
            return
        }

        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    fun getItem(position: Int): VideoSection.VideoItem? {
        return if (position in items.indices) {
            items[position]
        } else {
            null
        }
    }

    fun bindHolder(holder: Form2ViewHolder, position: Int) {
        // Uses bindingAdapterPosition rather than the position argument; an out-of-range value
        // such as -1 gives a null item.
        holder.bind(getItem(holder.bindingAdapterPosition))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe only because onCreateViewHolder creates nothing but Form2ViewHolder.
        bindHolder(holder as Form2ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Form2ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_theater_form_2_content, parent, false)
        return Form2ViewHolder(view)
    }

    inner class Form2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var cover: ImageView? = itemView.findViewById(R.id.iv_cover)
        private var name: TextView? = itemView.findViewById(R.id.tv_name)
        private var episodes: TextView? = itemView.findViewById(R.id.tv_total_episodes)

        init {
            itemView.setOnClickListener(object : ClickListener() {
                override fun onClick(v: View?) {
                    val data = v?.getTag(R.id.tag_0)
                    // Nothing is reported if the tag is missing or null, which happens after a
                    // null item was bound.
                    if (data is VideoSection.VideoItem) {
                        listener?.onResult(bindingAdapterPosition, data, selectedIndex)
                    }
                }
            })
        }

        fun bind(item: VideoSection.VideoItem?) {
            itemView.setTag(R.id.tag_0, item)
            // A null item leaves the row's text and image from its previous binding, though the
            // tag is already cleared.
            val video = item ?: return
            this.name?.let {
                it.text = video.name
            }
            val loader = ImageLoader.getInstance()
            val cover = video.cover
            loader.displayImage(cover, this.cover, imageOptions)
            episodes?.let {
                // The episode count is passed as a format argument to the all_episode_sums string
                // resource.
                val text = it.getContext().getString(R.string.all_episode_sums, video.episodes)
                it.text = text
            }
        }
    }
}
