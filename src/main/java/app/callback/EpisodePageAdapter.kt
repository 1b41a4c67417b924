/*
 * Shows a row of page labels in which one page is highlighted, and reports taps on other pages to
 * a PageSelectListener with the tapped position. Selection lives in each EpisodePageData.isSelect
 * flag, so the items list is the only state. updateSelection sets that flag from outside, and a
 * tap sets it from inside before notifying the listener. Each bind stores the item and its adapter
 * position as view tags, which the click handler reads back.
 */
package app.callback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.user.EpisodePageData
import listener.ClickListener
import com.mayday.readit.R
import resource.ResourceUtils

class EpisodePageAdapter :  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<EpisodePageData>()
    /**
     * Receives onPageSelected after a tap has moved the highlight; it is set through setAdapter.
     */
    private var episodeAdapter: PageSelectListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_index_page, parent, false)
        return PageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(episodes: List<EpisodePageData>?) {
        if (episodes != null) {
            items.clear()
            items.addAll(episodes)
            notifyDataSetChanged()
        }
    }

    fun getAdapter(): PageSelectListener? = episodeAdapter

    fun setAdapter(adapter: PageSelectListener?) {
        episodeAdapter = adapter
    }

    fun updateSelection(position: Int) {
        // Marks only the item at position as selected; a position outside the list leaves every
        // item unselected.
        items.forEachIndexed { index, data -> data.isSelect = position == index  }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as PageViewHolder, position)
    }

    fun bindItem(holder: PageViewHolder, position: Int) {
        holder.bind(holder.bindingAdapterPosition, items[holder.bindingAdapterPosition])
    }

    inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pageView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_page)!!
        }

        init {
            itemView.setOnClickListener(object : ClickListener() {
                override fun onSingleClick(v: View?) {
                    val entity: Any? = v?.getTag(R.id.tag_0)
                    val position: Any? = v?.getTag(R.id.tag_1)
                    if (entity is EpisodePageData) {
                        // Tapping the page that is already highlighted does nothing, so the
                        // listener hears only changes.
                        if (entity.isSelect) return
                        if (position is Int) {
                            // The highlight is moved and the list redrawn before the listener
                            // runs, so the listener already sees the new selection.
                            items.forEach { it.isSelect = false }
                            entity.isSelect = true
                            notifyDataSetChanged()
                            episodeAdapter?.onPageSelected(position)
                        }
                    }
                }
            })
        }

        fun bind(position: Int, entity: EpisodePageData) {
            itemView.setTag(R.id.tag_0, entity)
            // This position is saved at bind time, and it is the value that onPageSelected
            // receives on a tap.
            itemView.setTag(R.id.tag_1, position)
            pageView.setTextColor(ResourceUtils.getColor(pageView.context, if (entity.isSelect) {
                R.color.color_ff3bfe
            } else {
                R.color.yc_white_50
            }))
            pageView.text = entity.nums
        }
    }

    interface PageSelectListener {
        fun onPageSelected(position: Int)
    }
}
