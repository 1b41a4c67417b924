/*
 * History screen that shows book and video history pages in a ViewPager2 with a radio-group tab
 * bar above it. The book tab is shown only when the book tab is enabled. Page 0 holds the book
 * fragment when there is a book tab and the video fragment otherwise. Tab clicks move the pager.
 * The page callback then checks the matching radio button and bolds its label. The delete icon
 * sends a fragment result keyed by the current type, so the matching fragment can clear its list.
 */
package com.pelnoren.audiobook.controller.activity

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import bundle.BundleFactory
import com.pelnoren.audiobook.app.base.BaseActivity
import com.pelnoren.audiobook.widget.TopView
import com.pelnoren.audiobook.widget.textview.RadioButtonSfPro
import com.mayday.readit.R
import fonts.FontStyle
import app.historyvideo.HistoryBookFragment
import app.historyvideo.HistoryVideoFragment
import listener.ClickListener
import util.VersionForUpdateUtil

/**
 * 历史记录
 * @description  历史记录（可阅读可听时，显示Tab，否则不显示）
 */

class HistoryActivity : BaseActivity() {

    companion object {
        private const val EXTRA_IS_INIT_VIDEO = "isInitVideo"
    }

    private var topView: TopView? = null
    private var deleteIcon: ImageView? = null
    private var viewPager: ViewPager2? = null
    private var typeGroup: RadioGroup? = null
    private var bookTab: RadioButtonSfPro? = null
    private var videoTab: RadioButtonSfPro? = null
    private var initVideo = false

    /**
     * Reads initVideo, so it relies on initView having run first. clickListener is set at
     * construction, so it already exists when it is attached here.
     */
    override fun initData() {
        setContentView(R.layout.activity_history)
        topView = findViewById(R.id.topView)
        deleteIcon = findViewById(R.id.iv_del)
        viewPager = findViewById(R.id.vp_content)
        typeGroup = findViewById(R.id.rg_type)
        videoTab = findViewById(R.id.rb_type_video)
        bookTab = findViewById(R.id.rb_type_book)

        if (VersionForUpdateUtil.isBookTabEnabled()) {
            bookTab?.visibility = View.VISIBLE
            bookTab?.setOnClickListener(clickListener)
        } else {
            bookTab?.visibility = View.GONE
        }
        topView?.apply {
            setBottomLineVisible(false)
            bindBackClick()
            setTitleWithBackRes(R.string.history_title)
        }
        viewPager?.apply {
            adapter = object : FragmentStateAdapter(this@HistoryActivity) {
                // The count is read once when the adapter is created, so later changes to tabCount
                // do not affect this screen.
                private val itemCount = VersionForUpdateUtil.tabCount()

                override fun getItemCount(): Int = itemCount

                // Any position other than 0 creates a video fragment.
                override fun createFragment(position: Int): Fragment =
                    if (position == 0) {
                        if (VersionForUpdateUtil.hasBookTab()) HistoryBookFragment() else HistoryVideoFragment()
                    } else {
                        HistoryVideoFragment()
                    }
            }
        }
        // Registered before the initial setCurrentItem below, so that jump also updates the
        // checked tab.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val typeRes =
                    if (position == 0 && VersionForUpdateUtil.hasBookTab())
                        R.id.rb_type_book
                    else
                        R.id.rb_type_video
                typeGroup?.check(typeRes)
                updateTabTypefaces()
            }
        })
        // Swiping is off, so pages change only through tab clicks or the initial jump.
        viewPager?.isUserInputEnabled = false
        if (VersionForUpdateUtil.isVideoTabEnabled()) {
            if (initVideo) {
                // ViewPager2 clamps the index to the last page, so with a single page this stays
                // on page 0.
                viewPager?.setCurrentItem(1, false)
                typeGroup?.check(R.id.rb_type_video)
            }
            videoTab?.visibility = View.VISIBLE
        }
        // Applies the fonts once at start, because no page-selected callback fires when the pager
        // stays on page 0.
        updateTabTypefaces()
        videoTab?.setOnClickListener(clickListener)
        deleteIcon?.setOnClickListener(clickListener)
    }

    override fun initEvent() {

    }

    /**
     * Defaults to false when the Intent has no extra.
     */
    override fun initView() {
        initVideo = intent.getBooleanExtra(EXTRA_IS_INIT_VIDEO, false)
    }

    /**
     * 更新tab字体
     */
    private fun updateTabTypefaces() {
        // Bolds the label of the current page and sets the other to medium; the check is by page
        // index only.
        if (viewPager?.currentItem == 0) {
            bookTab?.setTypeface(FontStyle.BOLD)
            videoTab?.setTypeface(FontStyle.MEDIUM)
        } else {
            bookTab?.setTypeface(FontStyle.MEDIUM)
            videoTab?.setTypeface(FontStyle.BOLD)
        }
    }

    /**
     * tab点击
     */
    private val clickListener = object : ClickListener() {
        override fun onViewClick(v: View?) {
            when (v) {
                bookTab -> viewPager?.setCurrentItem(0, true)
                videoTab -> viewPager?.setCurrentItem(1, true)
                deleteIcon -> {
                    // With the book tab enabled, page 0 sends "key_del_all_book" and page 1 sends
                    // "key_del_all_video". With it disabled, "key_del_all_video" is always sent.
                    val type = if (viewPager?.currentItem == 1 || !VersionForUpdateUtil.isBookTabEnabled())
                        "key_del_all_video"
                    else
                        "key_del_all_book"
                    supportFragmentManager.setFragmentResult(type, BundleFactory.emptyBundle())
                }
                else -> {
                }
            }
        }
    }
}
