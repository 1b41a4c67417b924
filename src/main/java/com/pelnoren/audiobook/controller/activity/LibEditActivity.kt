/*
 * Hosts a two-tab screen where saved books and videos can be selected and removed in bulk. The
 * caller hands both lists over through the companion's static pending fields. initView moves them
 * into the activity, and initData builds a pager whose pages are BookEditFragment and
 * EditVideoFragment. After that, the activity and its pages exchange state through FragmentManager
 * results. Pages report selection counts and emptiness upward, while the toolbar buttons and tab
 * changes send select-all, delete and uncheck requests down.
 */
package com.pelnoren.audiobook.controller.activity

import fonts.FontStyle
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.audiobook.app.base.BaseActivity
import com.pelnoren.audiobook.widget.textview.RadioButtonSfPro
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.mayday.readit.R
import util.VersionForUpdateUtil
import app.library.BookEditFragment
import app.library.EditVideoFragment
import party.analytics.android.sdk.autotrack.Helper
import listener.ClickListener

class LibEditActivity : BaseActivity() {

    private var leftBackLayout: FrameLayout? = null
    private var selectAllView: TextView? = null
    private var deleteView: TextView? = null
    private var contentPager: ViewPager2? = null
    private var typeGroup: RadioGroup? = null
    private var bookRadio: RadioButtonSfPro? = null
    private var videoRadio: RadioButtonSfPro? = null

    /**
     * Each listener is tied to this activity's lifecycle, so a result sent while the activity is
     * stopped is delivered once it is started again.
     */
    override fun initEvent() {
        supportFragmentManager.setFragmentResultListener("key_select_book", this) { key, bundle ->
            if (key == "key_select_book") {
                val select = bundle.getBoolean("bundle_select_book", false)
                val selectNums = bundle.getInt("bundle_select_nums", 0)
                deleteView?.isEnabled = select
                // The button is enabled from the boolean flag, not the count. A result with 3
                // selected formats lib_remove with 3, while 0 uses the separate lib_remove_zero
                // string.
                deleteView?.text = if (selectNums == 0) getString(R.string.lib_remove_zero) else getString(R.string.lib_remove, selectNums)
            }
        }
        // Same handling under the video keys, so whichever page is showing drives the one delete
        // button.
        supportFragmentManager.setFragmentResultListener("key_select_video", this) { key, bundle ->
            if (key == "key_select_video") {
                val select = bundle.getBoolean("bundle_select_video", false)
                val selectNums = bundle.getInt("bundle_select_nums", 0)
                deleteView?.isEnabled = select
                deleteView?.text = if (selectNums == 0) getString(R.string.lib_remove_zero) else getString(R.string.lib_remove, selectNums)
            }
        }

        // Sent when every video is gone. With two pages, the screen closes only if the book page
        // is found and holds no books. With any other page count, or no adapter, nothing else is
        // left and it closes at once.
        supportFragmentManager.setFragmentResultListener("key_del_all_video", this) { key, result ->
            if (key == "key_del_all_video") {
                val adapter = contentPager?.adapter
                if (adapter != null && adapter.itemCount == 2) {
                    val editVideo = supportFragmentManager.fragments.filterIsInstance<BookEditFragment>().firstOrNull()
                    if (editVideo != null && editVideo.books.isEmpty()) finish()
                } else {
                    finish()
                }
            }
        }

        // Mirror of the video case: the screen stays open while the video page still has entries
        // or cannot be found among the fragments.
        supportFragmentManager.setFragmentResultListener("key_del_all_book", this) { key, result ->
            if (key == "key_del_all_book") {
                val adapter = contentPager?.adapter
                if (adapter != null && adapter.itemCount == 2) {
                    val editVideo = supportFragmentManager.fragments.filterIsInstance<EditVideoFragment>().firstOrNull()
                    if (editVideo != null && editVideo.videos.isEmpty()) finish()
                } else {
                    finish()
                }
            }
        }

    }

    /**
     * Reads initVideo, novelItems and videoItems, so it depends on initView having filled them
     * first.
     */
    override fun initData() {
        setContentView(R.layout.activity_lib_edit)

        leftBackLayout = findViewById(R.id.leftBackLayout)
        selectAllView = findViewById(R.id.tv_select_all)
        deleteView = findViewById(R.id.tv_delete)
        contentPager = findViewById(R.id.vp_content)
        typeGroup = findViewById(R.id.rg_type)
        videoRadio = findViewById(R.id.rb_type_video)
        bookRadio = findViewById(R.id.rb_type_book)

        leftBackLayout?.setOnClickListener(clickListener)
        selectAllView?.setOnClickListener(clickListener)
        deleteView?.setOnClickListener(clickListener)

        // tabCount() is read once, when the adapter is built. Page 0 is the book editor only while
        // the book tab is enabled, and every other position gets the video editor.
        contentPager?.adapter = object : FragmentStateAdapter(this) {
            private val pageCount: Int = VersionForUpdateUtil.tabCount()

            override fun getItemCount(): Int = pageCount

            override fun createFragment(position: Int): Fragment {
                return if (position == 0 && VersionForUpdateUtil.isBookTabEnabled()) {
                    // The pending lists are typed as Any, so filterIsInstance drops entries of any
                    // other type.
                    BookEditFragment.newInstance(novelItems.filterIsInstance<NovelInfo>())
                } else {
                    EditVideoFragment.newInstance(videoItems.filterIsInstance<EpisodeVideoEntity>())
                }
            }

        }
        if (VersionForUpdateUtil.isVideoTabEnabled()) {
            // The page-change callback is registered further down, so the radio button is checked
            // here by hand.
            if (initVideo) {
                contentPager?.setCurrentItem(1, false)
                typeGroup?.check(R.id.rb_type_video)
            }
            videoRadio?.visibility = View.VISIBLE
        }
        adjustTypeFace()
        // A limit of 1 keeps the neighbouring page alive, so with two pages both fragments stay in
        // supportFragmentManager.fragments, which the delete-all handlers search.
        contentPager?.offscreenPageLimit = 1
        contentPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Both pages are told to clear their selections, and the delete button is reset,
                // so a selection never carries across tabs.
                supportFragmentManager.setFragmentResult("key_select_all_book_video", Bundle().apply { putBoolean("bundle_select_all_uncheck", true) })
                supportFragmentManager.setFragmentResult("key_select_all_book", Bundle().apply { putBoolean("bundle_select_all_uncheck", true) })
                var id = R.id.rb_type_video
                if (position == 0 && VersionForUpdateUtil.isBookTabEnabled()) {
                    id = R.id.rb_type_book
                }
                typeGroup?.check(id)
                adjustTypeFace()
                deleteView?.isEnabled = false
                deleteView?.text = getString(R.string.lib_remove_zero)
            }
        })
        if (VersionForUpdateUtil.isBookTabEnabled()) {
            bookRadio?.visibility = View.VISIBLE
            bookRadio?.setOnClickListener {
                onBookTabClick(it)
            }
        } else {
            bookRadio?.visibility = View.GONE
        }
        videoRadio?.setOnClickListener {
            onVideoTabClick(it)
        }

    }

    /**
     * Set from the launch Intent in initView; true opens the screen on the video page.
     */
    private var initVideo: Boolean = false
    private var novelItems: MutableList<Any> = ArrayList()
    private var videoItems: MutableList<Any> = ArrayList()
    override fun initView() {
        initVideo = intent.getBooleanExtra("isInitVideo", false)

        // Copies the static hand-off lists and then drops them. The clear calls leave novelItems
        // and videoItems intact, since those hold their own copies of the element references.
        pendingNovels?.let { novelItems.addAll(it) }
        pendingVideos?.let { videoItems.addAll(it) }
        pendingNovels?.clear()
        pendingVideos?.clear()
        pendingNovels = null
        pendingVideos = null
    }

    /**
     * Select-all and delete send a request key chosen by isVideoTabSelected, so the request is
     * addressed to the visible page's type.
     */
    private val clickListener = object : ClickListener() {
        override fun onViewClick(view: View) {
            if (view == leftBackLayout) {
                finish()
            } else if (view == selectAllView) {
                if (isVideoTabSelected()) {
                    supportFragmentManager.setFragmentResult("key_select_all_book_video", Bundle())
                } else {
                    supportFragmentManager.setFragmentResult("key_select_all_book", Bundle())
                }
            } else if (view == deleteView) {
                if (isVideoTabSelected()) {
                    supportFragmentManager.setFragmentResult("key_delete_video", Bundle())
                } else {
                    supportFragmentManager.setFragmentResult("key_delete_book", Bundle())
                }
            }
        }
    }

    /**
     * With no book tab, videos sit at position 0, otherwise at 1. For example, with a book tab and
     * currentItem 1 this returns true. A missing pager counts as not on the video tab.
     */
    private fun isVideoTabSelected(): Boolean {
        return if (!VersionForUpdateUtil.hasBookTab()) {
            contentPager != null && contentPager!!.currentItem == 0
        } else {
            contentPager != null && contentPager!!.currentItem == 1
        }
    }

    /**
     * After tracking the click, the page change triggers onPageSelected, which updates the radio,
     * fonts and delete button.
     */
    fun onBookTabClick(view: View) {
        Helper.trackViewOnClick(view)
        contentPager?.setCurrentItem(0, true)
    }

    fun onVideoTabClick(view: View) {
        Helper.trackViewOnClick(view)
        contentPager?.setCurrentItem(1, true)
    }

    /**
     * Goes by position alone: page 0 bolds the book radio, and any other page bolds the video
     * radio.
     */
    private fun adjustTypeFace() {
        if (contentPager != null && contentPager!!.currentItem == 0) {
            bookRadio?.setTypeface(FontStyle.BOLD)
            videoRadio?.setTypeface(FontStyle.MEDIUM)
        } else {
            bookRadio?.setTypeface(FontStyle.MEDIUM)
            videoRadio?.setTypeface(FontStyle.BOLD)
        }
    }

    companion object Launcher {
        /**
         * Lists are passed here instead of through the Intent. start fills them and initView
         * empties them.
         */
        var pendingNovels: MutableList<Any>? = null
        var pendingVideos: MutableList<Any>? = null
        /**
         * Copies the given lists into new ArrayLists, so later changes to the caller's lists do
         * not reach the editor.
         */
        fun start(context: Activity, novel: List<Any>, video: List<Any>, initVideo: Boolean) {
            val intent = Intent(context, LibEditActivity::class.java)
            pendingNovels = ArrayList()
            pendingNovels?.addAll(novel)
            pendingVideos = ArrayList()
            pendingVideos?.addAll(video)
            intent.putExtra("isInitVideo", initVideo)
            context.startActivity(intent)
        }
    }
}
