/*
 * Shows the books of one recommendation section as a list that keeps growing. initView reads the
 * section id and title from the intent and adds a scroll listener that calls loadMore when the
 * list cannot scroll further down. initData loads the first page through the same loadMore. Each
 * page is PAGE_SIZE books, requested from the number already held, and is appended to novels,
 * which the adapter reads directly. The loading and hasMore flags stop a second request while one
 * is running and stop all requests after the last page.
 */
package com.pelnoren.audiobook.controller.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.user.NovelApi
import app.util.ApiErrorHandler
import app.util.BookNavigator
import com.mayday.readit.R
import com.pelnoren.audiobook.app.base.BaseActivity
import com.pelnoren.audiobook.model.NovelInfo
import image.ImageLoader
import image.ImageRequestBuilder
import listener.ClickListener

/**
 * All the books of one recommendation ("recommend_id", titled "recommend_name"), a page of
 * PAGE_SIZE at a time: the next page loads when the list is scrolled to its end. A tap opens the
 * book's detail screen.
 */
class BookMoreRecommendActivity : BaseActivity() {
    /**
     * Stays 0 if the intent has no "recommend_id"; that 0 is still sent to the server.
     */
    private var recommendId = 0
    /**
     * True from the request until either callback, so scroll events during a load do not start a
     * second request.
     */
    private var loading = false
    /**
     * Never set back to true, so once a short page arrives, this screen makes no more requests.
     */
    private var hasMore = true
    /**
     * Only grows. Its size is both the offset for the next request and the adapter's item count.
     */
    private val novels = ArrayList<NovelInfo>()
    private val adapter = NovelAdapter()
    private var titleView: TextView? = null

    override fun initView() {
        setContentView(R.layout.activity_book_more_recommend)
        recommendId = intent.getIntExtra("recommend_id", 0)
        titleView = findViewById(R.id.tv_title)
        titleView?.text = intent.getStringExtra("recommend_name") ?: ""
        findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(this@BookMoreRecommendActivity)
            adapter = this@BookMoreRecommendActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // RecyclerView also calls onScrolled with zero deltas after a layout, so a
                    // first page too short to fill the screen makes the next page load without any
                    // scrolling.
                    if (!recyclerView.canScrollVertically(1)) loadMore()
                }
            })
        }
    }

    override fun initData() {
        loadMore()
    }

    override fun initEvent() {
        findViewById<View>(R.id.iv_back)?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                finish()
            }
        })
    }

    private fun loadMore() {
        if (loading || !hasMore) return
        loading = true
        // The offset is the number of books held so far; after two full pages it is 40.
        NovelApi().getRecommendSection(this, recommendId, PAGE_SIZE, novels.size, object : NovelApi.RecommendCallback {
            override fun onLoaded(title: String?, data: List<NovelInfo>?) {
                loading = false
                // The server's title is used only when the intent gave none.
                if (titleView?.text.isNullOrEmpty() && !title.isNullOrEmpty()) titleView?.text = title
                val page = data ?: emptyList()
                // A full page of 20 keeps paging on; a page of 13, or an empty page, is taken as
                // the last one.
                hasMore = page.size >= PAGE_SIZE
                val start = novels.size
                novels.addAll(page)
                // Only the new rows are announced, starting at the old size; an empty page inserts
                // nothing.
                adapter.notifyItemRangeInserted(start, page.size)
            }

            // hasMore is left unchanged, so the next scroll to the end retries the same offset.
            override fun onError(code: Int, msg: String?) {
                loading = false
                ApiErrorHandler.showErrorToast(code, msg)
            }
        })
    }

    private inner class NovelAdapter : RecyclerView.Adapter<NovelHolder>() {
        /**
         * One set of display options is built per adapter and shared by every row.
         */
        private val options = ImageRequestBuilder.newBuilder().showImageOnLoading(R.drawable.cover_bg)
            .showImageOnFail(R.drawable.cover_bg).cacheInMemory(true).build()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovelHolder =
            NovelHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_book_more_recommend, parent, false))

        override fun getItemCount(): Int = novels.size

        override fun onBindViewHolder(holder: NovelHolder, position: Int) {
            val novel = novels[position]
            holder.name.text = novel.name
            holder.desc.text = novel.explain
            ImageLoader.getInstance().displayImage(novel.cover, holder.cover, options)
            // The listener is set again on each bind, so a reused row opens the book it now shows.
            holder.itemView.setOnClickListener(object : ClickListener() {
                override fun onViewClick(v: View) {
                    BookNavigator.openNovelDetail(this@BookMoreRecommendActivity, novel, "recommend")
                }
            })
        }
    }

    private class NovelHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws if the item layout lacks the id, so a missing view fails when the
         * row is created, not later.
         */
        val cover: ImageView = view.requireViewById<ImageView>(R.id.iv_cover)
        val name: TextView = view.requireViewById<TextView>(R.id.tv_name)
        val desc: TextView = view.requireViewById<TextView>(R.id.tv_desc)
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
