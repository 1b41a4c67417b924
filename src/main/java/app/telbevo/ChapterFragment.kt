/*
 * Shows a novel's chapter list supplied through setChapters and forwards row clicks, with the
 * adapter and the position, to a ReadActivity host. The same ArrayList is kept and handed to the
 * adapter, so highlightChapter and reverseChapters change it in place and set it again. The first
 * onResume shows the list scrolled to the chapter flagged isCurrentChapter.
 */
package app.telbevo

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.home.ChapterAdapter
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.audiobook.model.ChapterInfo
import com.pelnoren.audiobook.model.ChapterItemDetail
import com.mayday.readit.R

/**
 * Chapter List Page
 *
 */
class ChapterFragment : BaseFragment() {

    interface ChapterHost {
        /**
         * A chapter row was clicked.
         *
         * @param clickedPosition the row position that was clicked
         */
        fun onChapterSelected(adapter: ChapterAdapter, clickedPosition: Int)
    }

    /**
     * Set only when the attached context is a ReadActivity; otherwise clicks are dropped.
     */
    private var host: ChapterHost? = null

    private var recyclerView: RecyclerView? = null

    private var adapter: ChapterAdapter? = null

    private var novelId = 0

    /**
     * Null until setChapters is called; while it is null, showing, highlighting and reversing do
     * nothing.
     */
    private var chapters: ArrayList<ChapterInfo>? = null

    /**
     * Until the first onResume, notifyDataChanged does nothing and showCurrentChapter has not run
     * yet.
     */
    private var firstLoad = true

    companion object Factory {
        fun newInstance(novelId: Int): ChapterFragment {
            return ChapterFragment().apply {
                arguments = Bundle().apply {
                    putInt("novelId", novelId)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReadActivity) {
            host = context
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstLoad) {
            firstLoad = false
            showCurrentChapter()
        }
    }

    override fun getPageType(): Int = 1

    override fun getLayoutId(): Int = R.layout.fragment_read_drawer_chapter

    override fun initView() {
        novelId = arguments?.getInt("novelId") ?: 0
        recyclerView = findView(R.id.rv_chapter)
        // The listener casts the clicked adapter back to ChapterAdapter before handing it to the
        // host.
        adapter = ChapterAdapter(false, novelId).apply {
            setOnItemClickListener { clickedAdapter, _, position ->
                host?.onChapterSelected(clickedAdapter as ChapterAdapter, position)
            }
        }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = this@ChapterFragment.adapter
        }
    }

    fun setChapters(chapters: ArrayList<ChapterInfo>?) {
        this.chapters = chapters
        adapter?.setNewData(chapters)
    }

    fun notifyDataChanged() {
        if (!firstLoad) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Highlights [chapter] in this list and scrolls to it.
     * When it is already the first fully visible row, it is only aligned to the top.
     */
    fun highlightChapter(chapter: ChapterItemDetail?) {
        if (chapter == null) return
        val targetId = chapter.chapterId

        // Current chapter already first fully visible → only align it, keep the data
        recyclerView?.layoutManager?.let {
            if (it is LinearLayoutManager) {
                val firstFullyVisible = it.findFirstCompletelyVisibleItemPosition()
                // A position of -1 means no row is fully visible, and the size check keeps getItem
                // in range.
                if (firstFullyVisible >= 0 && (adapter?.data?.size ?: 0) > firstFullyVisible) {
                    val info = adapter?.getItem(firstFullyVisible) as ChapterInfo?
                    if (info != null && info.isCurrentChapter && info.chapterIndex == targetId) {
                        // If a row above it is still partly visible, scroll so the current chapter
                        // starts at the top.
                        if (firstFullyVisible != it.findFirstVisibleItemPosition()) {
                            scrollToPosition(firstFullyVisible)
                        }
                        return
                    }
                }
            }
        }

        // Every row whose chapterIndex equals the target id is flagged current, and the last match
        // sets the position. With no match the position stays -1 and scrollToPosition does
        // nothing.
        var scrolePosition = -1
        chapters?.forEachIndexed { index, chapterInfo ->
            if (chapterInfo.chapterIndex == targetId) {
                chapterInfo.isCurrentChapter = true
                scrolePosition = index
            } else {
                chapterInfo.isCurrentChapter = false
            }
        }
        adapter?.setNewData(chapters)
        scrollToPosition(scrolePosition)
    }

    /** Displays the chapter list and scrolls to the current chapter. */
    private fun showCurrentChapter() {
        chapters?.let { list ->
            adapter?.setNewData(list)
            // The result is -1 when no chapter is flagged current, which scrollToPosition ignores.
            val scrolePosition = list.indexOfFirst { it.isCurrentChapter }
            scrollToPosition(scrolePosition)
        }
    }

    fun scrollToPosition(scrolePosition: Int) {
        if (scrolePosition == -1) return
        recyclerView?.layoutManager?.let {
            if (it is LinearLayoutManager) {
                it.scrollToPositionWithOffset(scrolePosition, 0)
            }
        }
    }

    /** Reverses the chapter list in-place and scrolls to the top. */
    fun reverseChapters() {
        // The stored list itself is reversed, so later highlightChapter positions follow the new
        // order.
        chapters?.let {
            it.reverse()
            adapter?.setNewData(it)
            recyclerView?.scrollToPosition(0)
        }
    }
}
