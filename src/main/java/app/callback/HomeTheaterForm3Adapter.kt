/*
 * Shows video items as rows with a cover image and a name, and reports a tap on a row to a
 * ResultListener. setItems fills the list and redraws everything. Binding goes through bindHolder
 * into the holder's bind, which stores the item on the row view as a tag. The click handler reads
 * that tag back, so a tap reports only what the row last bound.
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

class HomeTheaterForm3Adapter(val imageOptions: ImageOptions) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<VideoSection.VideoItem> = ArrayList()
    private var listener: ResultListener? = null
    /**
     * Sent unchanged with every click; it is the value from the latest setItems call, shared by
     * all rows.
     */
    private var selectedIndex = 0

    fun setItems(items: List<VideoSection.VideoItem>?, selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        // A null or empty list returns here after storing selectedIndex, so the rows already shown
        // stay and no redraw is requested.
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

    private fun getItem(position: Int): VideoSection.VideoItem? {
        return if (position in items.indices) {
            items[position]
        } else {
            null
        }
    }

    fun bindHolder(holder: Form3ViewHolder, position: Int) {
        // The item comes from the holder's bindingAdapterPosition, not the position argument; if
        // that is out of range (for example RecyclerView's NO_POSITION, -1), the row binds null.
        holder.bind(getItem(holder.bindingAdapterPosition))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder here comes from this adapter's onCreateViewHolder.
        bindHolder(holder as Form3ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Form3ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_theater_form_3_content, parent, false)
        return Form3ViewHolder(view)
    }

    inner class Form3ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var cover: ImageView? = itemView.findViewById(R.id.iv_cover)
        private var name: TextView? = itemView.findViewById(R.id.tv_name)

        init {
            itemView.setOnClickListener(object : ClickListener() {
                override fun onClick(v: View?) {
                    val data = v?.getTag(R.id.tag_0)
                    // A tag that is not a VideoItem, such as the null left by an out-of-range
                    // bind, makes the tap do nothing.
                    if (data is VideoSection.VideoItem) {
                        listener?.onResult(bindingAdapterPosition, data, selectedIndex)
                    }
                }
            })
        }

        fun bind(item: VideoSection.VideoItem?) {
            // The tag is set before the null check, so a null item also clears the previous row's
            // data for the click handler, while the old name and cover stay on screen.
            itemView.setTag(R.id.tag_0, item)
            val video = item ?: return
            this.name?.let {
                it.text = video.name
            }

            ImageLoader.getInstance().displayImage(video.cover, this.cover, imageOptions)
        }
    }
}
