package dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.EpisodeIndexAdapter
import app.callback.EpisodePageAdapter
import app.dialog2.BaseBottomSheetFragment
import app.user.EpisodePageData
import com.mayday.readit.R
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.EpisodeListEntity

/**
 * The episode sheet of the player: the series name, its collect button, tabs of 30 episodes each
 * and the grid of that page's episodes with the playing one marked. Picking an episode or the
 * collect button goes to the callback.
 */
class EpisodeListDialog : BaseBottomSheetFragment() {

    interface Callback {
        fun onEpisodeSelected(item: EpisodeDetailEntity)
        fun onCollectClicked(isCollected: Boolean)
    }

    private var entity: EpisodeListEntity? = null
    private var currentEpisodeId = -1
    private var callback: Callback? = null
    private var collectView: ImageView? = null
    private var collected = false
    private val pageAdapter = EpisodePageAdapter()
    private val episodeAdapter = EpisodeIndexAdapter()
    private var pageIndex = 0

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun getLayoutId(): Int = R.layout.dialog_episode_list

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        val list = entity
        view.findViewById<TextView>(R.id.tv_title)?.text = list?.video?.name ?: getString(R.string.episode_list_title)
        collectView = view.findViewById(R.id.iv_collect)
        collected = list?.video?.favorite == 1
        showCollected()
        collectView?.setOnClickListener { callback?.onCollectClicked(collected) }

        view.findViewById<RecyclerView>(R.id.rv_page)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = pageAdapter
        }
        view.findViewById<RecyclerView>(R.id.rv_episodes)?.apply {
            layoutManager = GridLayoutManager(context, 6)
            adapter = episodeAdapter
        }
        pageAdapter.setAdapter(object : EpisodePageAdapter.PageSelectListener {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })
        episodeAdapter.setListener(object : EpisodeIndexAdapter.EpisodeSelectListener {
            override fun onEpisodeSelected(episode: EpisodeDetailEntity) {
                callback?.onEpisodeSelected(episode)
            }
        })
        episodeAdapter.selectedPosition = currentEpisodeId
        val episodes = list?.episodes ?: mutableListOf()
        val pages = ArrayList<EpisodePageData>()
        var start = 0
        while (start < episodes.size) {
            val end = minOf(start + PAGE_SIZE, episodes.size)
            pages.add(EpisodePageData("${start + 1}-$end", false))
            start = end
        }
        pageAdapter.setItems(pages)
        val index = episodes.indexOfFirst { it.episodeIndex == currentEpisodeId }
        showPage(if (index > -1) index / PAGE_SIZE else 0)
    }

    private fun showPage(page: Int) {
        val episodes = entity?.episodes ?: return
        val from = page * PAGE_SIZE
        if (from >= episodes.size && episodes.isNotEmpty()) {
            return
        }
        pageIndex = page
        pageAdapter.updateSelection(page)
        episodeAdapter.setItems(episodes.subList(from, minOf(from + PAGE_SIZE, episodes.size)))
    }

    /** Moves the sheet to the page of this episode and marks it as playing. */
    fun scrollToEpisode(episodeId: Int) {
        currentEpisodeId = episodeId
        episodeAdapter.selectedPosition = episodeId
        val index = entity?.episodes?.indexOfFirst { it.episodeIndex == episodeId } ?: -1
        if (index > -1 && view != null) {
            showPage(index / PAGE_SIZE)
        } else {
            episodeAdapter.notifyDataSetChanged()
        }
    }

    fun setCollected(isCollected: Boolean) {
        collected = isCollected
        entity?.video?.favorite = if (isCollected) 1 else 0
        showCollected()
    }

    /** Takes a freshly loaded episode (its unlock state, path) into the grid. */
    fun updateEpisode(detail: EpisodeDetailEntity) {
        episodeAdapter.updateEpisode(detail)
    }

    private fun showCollected() {
        collectView?.setImageResource(
            if (collected) R.drawable.public_icn_collect_80b_48_select else R.drawable.public_icn_collect_80b_48
        )
    }

    companion object {
        private const val PAGE_SIZE = 30

        @JvmStatic
        fun newInstance(entity: EpisodeListEntity, episodeId: Int): EpisodeListDialog {
            return EpisodeListDialog().also {
                it.entity = entity
                it.currentEpisodeId = episodeId
            }
        }
    }
}
