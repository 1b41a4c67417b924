/*
 * Shows a list of episode numbers, each with a lock or unlock badge and a playing animation on the
 * episode whose episodeIndex equals selectedPosition. setItems replaces the whole list, and
 * updateEpisode merges fresh data into the row with the same episodeIndex and redraws only that
 * row. Each row stores its entity as a view tag when bound. A tap reads that tag back and passes
 * the entity to the EpisodeSelectListener, unless it is already the selected episode. Changing
 * selectedPosition redraws nothing by itself, so rows reflect it only after their next bind.
 */
package app.callback

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listener.ClickListener
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.mayday.readit.R
import resource.ResourceUtils

class EpisodeIndexAdapter :  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<EpisodeDetailEntity>()
    private var listener: EpisodeSelectListener? = null
    /**
     * Holds an episodeIndex, not a list position, because both the bind and the click compare it
     * with entity.episodeIndex; -1 marks no selection.
     */
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_index_content, parent, false)
        return EpisodeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null list is ignored and leaves the current rows in place, while an empty list clears
     * them.
     */
    fun setItems(episodes: List<EpisodeDetailEntity>?) {
        if (episodes != null) {
            items.clear()
            items.addAll(episodes)
            notifyDataSetChanged()
        }
    }

    /**
     * Rows are matched by episodeIndex, and the stored entity is updated in place through
     * copyFrom; if no row has that index, the call does nothing.
     */
    fun updateEpisode(data: EpisodeDetailEntity) {
        val index: Int = items.indexOfFirst {
            it.episodeIndex == data.episodeIndex
        }
        if (index > -1) {
            items[index].copyFrom(data)
            notifyItemChanged(index)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as EpisodeViewHolder, position)
    }

    fun bindItem(holder: EpisodeViewHolder, position: Int) {
        // The row is read by bindingAdapterPosition, not by the position argument.
        holder.bind(items[holder.bindingAdapterPosition])
    }

    fun getListener(): EpisodeSelectListener? = listener

    fun setListener(listener: EpisodeSelectListener?) {
        this.listener = listener
    }
    inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numberView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_num)!!
        }

        val lockView: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_state_lock)!!
        }

        val playingView: View by lazy {
            itemView.findViewById<View>(R.id.view_playing)!!
        }

        init {
            itemView.setOnClickListener(object : ClickListener() {
                override fun onSingleClick(v: View?) {
                    // The tag is set in bind, so the click acts on the entity most recently bound
                    // to this recycled view.
                    val entity: Any? = v?.getTag(R.id.tag_0)
                    if (entity is EpisodeDetailEntity) {
                        if (selectedPosition != entity.episodeIndex) {
                            listener?.onEpisodeSelected(entity)
                        }
                    }
                }
            })
        }

        fun bind(entity: EpisodeDetailEntity) {
            itemView.setTag(R.id.tag_0, entity)
            numberView.text = entity.currentIndex.toString()
            // The selected row gets a freshly fetched animation that is started at once. On other
            // rows, any animation left running from an earlier bind of the recycled view is
            // stopped.
            if (selectedPosition == entity.episodeIndex) {
                playingView.visibility = View.VISIBLE
                val drawable = ResourceUtils.getDrawable(playingView.context, R.drawable.animation_list_video_playing) as AnimationDrawable
                playingView.background = drawable
                drawable.start()
            } else {
                playingView.visibility = View.GONE
                if (playingView.background is AnimationDrawable) {
                    (playingView.background as AnimationDrawable).stop()
                }
            }

            if (selectedPosition == entity.episodeIndex) {
                numberView.setTextColor(ResourceUtils.getColor(numberView.context, R.color.color_ff3bfe))
            } else {
                numberView.setTextColor(ResourceUtils.getColor(numberView.context, R.color.yc_white_90))
            }

            // Example: unlockStatus 1 with unlockAmount 0 hides the badge; unlockStatus 0 shows
            // the lock icon; unlockStatus 1 with unlockAmount 5 shows the unlock icon. Any other
            // status with an amount of 0 or less shows the badge but keeps whatever image the view
            // already had.
            lockView.visibility = if (entity.unlockStatus == 1 && entity.unlockAmount <= 0) {
                View.GONE
            } else {
                View.VISIBLE
            }

            if (entity.unlockStatus == 0) {
                lockView.setImageResource(R.drawable.icon_episode_lock)
            } else if (entity.unlockAmount > 0) {
                lockView.setImageResource(R.drawable.icon_episode_unlock)
            }
        }
    }

    interface EpisodeSelectListener {
        fun onEpisodeSelected(episode: EpisodeDetailEntity)
    }
}
