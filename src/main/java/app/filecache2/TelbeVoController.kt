/*
 * Drives a two-page reading drawer, with chapters at page 0 and bookmarks at page 1, in a
 * ViewPager2 joined to a TabLayout, plus a reverse-order button shown only on page 0. attach must
 * run first: its first call wires the listeners, the adapter, the tab views and the chapter data,
 * and later calls reset the drawer to page 0 and mark the bookmark list for refresh. Most other
 * methods reach the fragments only after attach has set isActive; setChapterList and showBookmark
 * also store their argument so that a later attach can use it. Tab titles switch between two
 * colour resources for selected and unselected.
 */
package app.filecache2

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.audiobook.model.BookmarkDataItem
import com.pelnoren.audiobook.model.ChapterInfo
import com.pelnoren.audiobook.model.ChapterItemDetail
import com.mayday.readit.R
import app.home.discover.DiscoverPagerAdapter
import app.telbevo.BookmarkFragment
import app.telbevo.ChapterFragment
import party.analytics.android.sdk.autotrack.Helper
import base.BaseFragment

/**
 * 阅读页面的抽屉控制器。
 *
 * @property activity   当前阅读的活动。
 * @property containerId    抽屉容器ID。
 * @property vpDrawer  分页视图控件。
 * @property tabDrawer  页签布局。
 * @property ivReverse  顺序/逆序按钮控件。
 */
class TelbeVoController(
    val activity: FragmentActivity,
    val containerId: Int,
    private val vpDrawer: ViewPager2,
    private val tabDrawer: TabLayout,
    private val ivReverse: ImageView
) {

    /**
     * 是否激活状态。
     */
    private var isActive: Boolean = false
    /**
     * 目录集合。
     */
    private var chapterList: ArrayList<ChapterInfo>? = null
    /**
     * 选中的书签对象
     */
    private var selectedBookmark: BookmarkDataItem? = null

    /**
     * 是否禁用页签选择事件。
     */
    private var isDisableTabSelected: Boolean = false
    /**
     * 目录列表片段。
     */
    private val listFragment: ChapterFragment by lazy {
        // Both fragments are created on first use; bookmarkFragment receives selectedBookmark as
        // it is at that moment, so showBookmark then passes later bookmarks through
        // loadAtBookmark.
        ChapterFragment.newInstance(containerId)
    }
    /**
     * 书签列表片段。
     */
    private val bookmarkFragment: BookmarkFragment by lazy {
        BookmarkFragment.newInstance(containerId, selectedBookmark)
    }

    /**
     * 抽屉页面适配器。
     */
    private val pagerAdapter: DiscoverPagerAdapter by lazy {
        // The list order makes page 0 the chapter list and page 1 the bookmark list, which matches
        // the tabTitles order and the indexes used throughout.
        DiscoverPagerAdapter(activity, arrayListOf<BaseFragment>(listFragment, bookmarkFragment))
    }

    /**
     * 抽屉页面标题。
     */
    private val tabTitles by lazy {
        arrayListOf(
            activity.getString(R.string.read_drawer_title_list),
            activity.getString(R.string.read_drawer_title_bookmark)
        )
    }

    /**
     * 激活页面。
     */
    @Synchronized
    fun attach() {
        if (isActive) {
            // This flag is set by showBookmark and consumed once, so the attach that follows it
            // keeps the bookmark page instead of resetting to chapters.
            if (isDisableTabSelected) {
                isDisableTabSelected = false
                return
            }
            if (vpDrawer.currentItem == 1) {
                vpDrawer.setCurrentItem(0)
            }
            bookmarkFragment.setNeedsRefresh(true)
            return
        }
        // isActive is never cleared in this class, so the listener and adapter setup below runs at
        // most once per controller.
        isActive = true
        tabDrawer.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Helper.trackTabLayoutSelected(this, tab)
                tab?.let {
                    highlightTab(it)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    unhighlightTab(it)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        vpDrawer.adapter = pagerAdapter
        // Swiping is off, so pages change only through tabs or through setCurrentItem calls here.
        vpDrawer.isUserInputEnabled = false
        vpDrawer.setCurrentItem(if (selectedBookmark == null) 0 else 1)
        // The page-change callback is registered after the initial setCurrentItem, so the button
        // is hidden by hand when the drawer opens on bookmarks.
        if (selectedBookmark != null) {
            ivReverse.visibility = View.GONE
        }
        // 添加页面改变监听器
        vpDrawer.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // 根据当前页面显示或隐藏逆序按钮
                ivReverse.visibility = if (position == 0) View.VISIBLE else View.GONE
            }
        })
        // 将tabLayout关联到viewPager
        TabLayoutMediator(tabDrawer, vpDrawer) { tab, position ->
            // 设置tab视图
            val tabView = createTabView()
            val titleView = tabView.findViewById<TextView>(R.id.tv_tab_title)!!
            titleView.text = tabTitles[position]
            // The colour reflects the selected tab at the moment each tab view is created; later
            // changes go through highlightTab and unhighlightTab.
            val colorResId = if (tabDrawer.selectedTabPosition == position) {
                R.color.color_black_to_white_90
            } else {
                R.color.color_black_to_white_50
            }
            titleView.setTextColor(ContextCompat.getColor(activity, colorResId))
            tab.customView = tabView
        }.attach()
        // Delivers a list that setChapterList stored before the controller became active.
        listFragment.setChapters(chapterList)
    }

    /**
     * 刷新页签的高亮显示。
     *
     * 它首先检查是否处于激活状态，如果是，则通知目录和书签两个
     * 片段数据已变更，并遍历所有页签，根据当前选中的页签索引来设置
     * 适当的高亮或非高亮状态。
     */
    fun refreshTabHighlights() {
        // 仅在激活状态下进行页签高亮刷新。
        if (isActive) {
            // 通知目录列表 书签列表数据改变，更新列表显示。
            listFragment.notifyDataChanged()
            bookmarkFragment.notifyDataChanged()
            // 获取当前选中的页签索引。
            val selectedTabIndex = vpDrawer.currentItem
            // 遍历所有页签，设置合适的高亮状态。
            for (index in 0 until tabDrawer.tabCount) {
                // Highlighting follows the ViewPager2 current page rather than the TabLayout's own
                // selection.
                val tab = tabDrawer.getTabAt(index)
                if (tab != null) {
                    // 根据索引判断当前页签是否被选中。
                    if (selectedTabIndex == index) {
                        // 选中的页签进行高亮显示。
                        highlightTab(tab)
                    } else {
                        // 未选中的页签取消高亮。
                        unhighlightTab(tab)
                    }
                }
            }
        }
    }

    /**
     * 创建页签视图。
     *
     * @return 页签视图。
     */
    private fun createTabView(): View {
        // Inflating with no parent means the layout params from the XML root are not applied.
        return LayoutInflater.from(activity).inflate(R.layout.item_read_drawer_tab, null)
    }

    /**
     * 抽屉隐藏逻辑
     */
    fun onDrawerHidden() {
        // 更新viewPager当前页为目录列表页
        if (isActive && vpDrawer.currentItem == 1) {
            // Hiding always returns to the chapter page, and the bookmark list is put back into
            // its loading state for the next opening.
            vpDrawer.setCurrentItem(0)
        }
        // 显示加载提示状态
        if (isActive) {
            bookmarkFragment.showLoading()
        }
    }

    /**
     * 抽屉显示逻辑
     */
    fun onDrawerShown() {
        if (isActive) {
            listFragment.notifyDataChanged()
        }
    }

    /**
     * 更新章节列表。
     *
     * @param itemDetail    更新的项信息。
     */
    fun updateChapter(itemDetail: ChapterItemDetail?) {
        if (isActive) {
            listFragment.highlightChapter(itemDetail)
        }
    }

    /**
     * 设置章节列表。
     *
     * @param chapterList   章节列表。
     */
    fun setChapterList(chapterList: ArrayList<ChapterInfo>?) {
        // The list is stored even while inactive so that attach can pass it on later.
        this.chapterList = chapterList
        if (isActive) {
            listFragment.setChapters(this.chapterList)
        }
    }

    /**
     * 突出显示页签，更改其文本颜色。
     *
     * @param tab   需要突出显示的页签。
     */
    fun highlightTab(tab: TabLayout.Tab) {
        val tabView = tab.customView
        // A tab without a custom view, such as one set up before the mediator has run, is left
        // unchanged.
        tabView?.let {
            val titleView = it.findViewById<TextView>(R.id.tv_tab_title)!!
            val colorResId = R.color.color_black_to_white_90
            titleView.setTextColor(ContextCompat.getColor(activity, colorResId))
        }
    }
    /**
     * 取消突出显示页签，更改其文本颜色。
     *
     * @param tab   需要取消突出显示的页签。
     */
    private fun unhighlightTab(tab: TabLayout.Tab) {
        val tabView = tab.customView
        tabView?.let {
            val titleView = it.findViewById<TextView>(R.id.tv_tab_title)!!
            val colorResId = R.color.color_black_to_white_50
            titleView.setTextColor(ContextCompat.getColor(activity, colorResId))
        }
    }


    /**
     * The one-shot flag is set even for a null bookmark; while inactive, the bookmark is only
     * stored, and the first attach then opens page 1 and hides the reverse button;
     * setCurrentItem(1, false) switches pages without animation.
     */
    fun showBookmark(bookmark: BookmarkDataItem?) {
        isDisableTabSelected = true
        bookmark?.let {
            selectedBookmark = it
            if (isActive) {
                vpDrawer.setCurrentItem(1, false)
                bookmarkFragment.loadAtBookmark(it)
            }
        }
    }

}
