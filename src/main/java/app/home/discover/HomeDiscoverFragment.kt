/*
 * Hosts the discover screen: a tab strip bound to a ViewPager2 whose first three pages are fixed
 * and whose later pages come from custom page lists sent by child fragments. initViews finds the
 * views, adds the tab color listeners, registers the child fragment result listeners, sets the
 * adapter and then attaches the TabLayoutMediator. tabTitles and tabIds are parallel lists, and
 * resultListener edits both in step before it notifies the adapter. Child results also collapse or
 * expand the search bar through the MotionLayout and open the rank page with the chosen
 * parameters.
 */
package app.home.discover

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentResultListener
import androidx.viewpager2.widget.ViewPager2
import base.BaseFragment
import listener.ClickListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.audiobook.app.analysis.BuglyManager
import com.pelnoren.audiobook.controller.activity.BookSearchActivity
import com.pelnoren.audiobook.controller.fragment.homepage.HomeFragmentAdapter
import com.pelnoren.audiobook.controller.fragment.homepage.HomeRankFragment
import com.pelnoren.audiobook.model.CustomPageInfo
import com.mayday.readit.R
import app.util.AppLogger
import app.util.ParcelableCompat
import statusbar.StatusBarUtils
import party.analytics.android.sdk.annotation.TrackTitle
import party.analytics.android.sdk.autotrack.Helper
import app.user.AccountApi
import kotlin.math.abs

@TrackTitle(title = "首页-书城")
class HomeDiscoverFragment: BaseFragment() {

    companion object {
        /**
         * A null mIsToRank is stored as a null entry, and initViews then reads false because
         * getBoolean returns its default for a null value.
         */
        @JvmStatic
        fun newInstance(mIsToRank: Boolean?): HomeDiscoverFragment {
            val fragment = HomeDiscoverFragment()
            fragment.arguments = bundleOf(
                BUNDLE_IS_TO_RANK to mIsToRank
            )
            return fragment
        }

        private const val BUNDLE_IS_TO_RANK = "bundle_is_to_rank"

    }

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    /**
     * Holds the fixed titles followed by custom page names, index-aligned with tabIds. Because
     * getString needs a context, this is first read in initViews.
     */
    private val tabTitles: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.discover_title_home),
            getString(R.string.home_page_head_classification_new),
            getString(R.string.home_page_head_list)
        )
    }

    private var isToRank = false

    private var searchIcon: ImageView? = null
    private var bigSearchView: TextView? = null
    private var discoverTitleView: TextView? = null
    private var motionLayout: MotionLayout? = null

    // -12 is the rank page
    private val tabIds: MutableList<Int> = arrayListOf(-10, -11, -12)
    /**
     * Number of leading entries in tabIds and tabTitles that custom page updates keep; the
     * trimming loops in resultListener stop at this size.
     */
    private val fixedTabCount: Int = 3
    /**
     * The last custom page list received, compared with each new result so an identical list
     * doesn't rebuild the tabs; it starts empty.
     */
    private var customPages: List<CustomPageInfo> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_home_fragment
    }

    private val pagerAdapter by lazy {
        HomeFragmentAdapter(this, tabIds)
    }

    private val rankPageFactory by lazy { AccountApi()}

    override fun initViews() {
        isToRank = arguments?.getBoolean(BUNDLE_IS_TO_RANK, false) ?: false

        motionLayout = findView(R.id.motionLayout) as MotionLayout?
        tabLayout = findView(R.id.tab_discover) as TabLayout?
        viewPager = findView(R.id.vp_content) as ViewPager2?
        bigSearchView = findView(R.id.tv_big_search) as TextView?
        searchIcon = findView(R.id.iv_search) as ImageView?
        discoverTitleView = findView(R.id.tv_title_discover) as TextView?

        val titleSpace = findView<View>(R.id.view_guide_title)
        // Pushes the title spacer down by the status bar height so the header starts below the
        // status bar; the params are assigned back so the change is applied.
        titleSpace?.let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin += StatusBarUtils.getStatusBarHeight(requireContext())
            it.layoutParams = params
        }
        searchIcon?.setOnClickListener(searchClickListener)
        bigSearchView?.setOnClickListener(searchClickListener)

        // With saving turned off, the pager's own view state is not restored after recreation, so
        // it opens on page 0 unless isToRank selects the rank page.
        viewPager?.isSaveEnabled = false
        tabLayout?.let {
            // 创建tabs
            for (index in tabTitles.indices) {
                it.addTab(it.newTab())
            }
            it.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    Helper.trackTabLayoutSelected(this, tab)
                    tab?.let { t -> t.selectTab() }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.let { t -> unselectTab(t) }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
        }

        // 滚动时切换搜索栏状态
        childFragmentManager.setFragmentResultListener("key_scroll", this, resultListener)
        // 点击进入榜单详情

        childFragmentManager.setFragmentResultListener("key_click_more_rank", this, resultListener)
        // 自定义页面
        childFragmentManager.setFragmentResultListener("key_custom_page", this, resultListener)

        // A limit of 2 keeps up to two pages on each side of the current one alive.
        viewPager?.adapter = pagerAdapter
        viewPager?.offscreenPageLimit = 2

        // The mediator rebuilds the tabs from the adapter when it is attached and again after each
        // adapter change notification, calling bindTabTitle for each position. For this reason
        // tabTitles must already be updated before any notify call.
        tabLayout?.let { tab ->
            viewPager?.let { pager ->
                TabLayoutMediator(tab, pager) { t, position ->
                    bindTabTitle(tab, t, position)
                }.attach()
            }
        }

        // Runs after the mediator is attached, so the jump to the rank page also selects the
        // matching tab.
        if (isToRank) {
            showRankPage()
        }

    }

    private fun createTabView(): View {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.item_discover_tab, null)
    }

    /**
     * Colors the title by whether this position is selected. For example, with tab 0 selected,
     * position 2 gets the 50 color.
     */
    private fun bindTabTitle(tabDiscover: TabLayout, tab: TabLayout.Tab, position: Int) {
        val tabView = createTabView()
        val tvTitle = tabView.findViewById<TextView>(R.id.tv_tab_title)
        tvTitle?.text = tabTitles[position]
        val isSelected = tabDiscover.selectedTabPosition == position
        val colorRes = if (isSelected) R.color.color_black_to_white_90 else R.color.color_black_to_white_50
        tvTitle?.setTextColor(
            ContextCompat.getColor(requireContext(), colorRes)
        )
        tab.customView = tabView
    }

    fun showDiscoverPage() {
        viewPager?.setCurrentItem(0, false)
    }

    /**
     * Uses fixed index 2, which is where the third fixed id sits because custom pages are only
     * ever appended after the fixed ones.
     */
    fun showRankPage() {
        viewPager?.setCurrentItem(2, false)
    }


    /**
     * A transition starts only when the layout rests in the opposite state, so repeated scroll
     * events in the same direction don't restart it.
     */
    private fun updateSearchBarState(isScrollDown: Boolean) {
        if (isScrollDown) {
            if (motionLayout?.currentState == motionLayout?.startState) {
                motionLayout?.transitionToEnd()
            }
        }
        if (!isScrollDown) {
            if (motionLayout?.currentState == motionLayout?.endState) {
                motionLayout?.transitionToStart()
            }
        }
    }

    /**
     * Tabs without a custom view, which have not yet been bound by the mediator, are left
     * unchanged.
     */
    private fun unselectTab(tab: TabLayout.Tab) {
        val view = tab.customView ?: return
        val tvTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        tvTitle?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.color_black_to_white_50)
        )
    }

    fun TabLayout.Tab.selectTab() {
        val view = customView ?: return
        val tvTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        tvTitle?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.color_black_to_white_90)
        )

    }


    /**
     * Both the icon and the big search text open the search screen. Nothing happens while the
     * fragment has no activity.
     */
    private val searchClickListener: ClickListener = object : ClickListener() {
        override fun onClick(v: View) {
            if (v == searchIcon || v == bigSearchView) {
                // 点击搜索
                activity?.let {
                    startActivity(Intent(it, BookSearchActivity::class.java))
                }
            }
        }
    }





    private val resultListener = FragmentResultListener { requestKey: String, result: Bundle ->
        when (requestKey) {
            "key_scroll" -> {
                val isScrollDown = result.getBoolean("bundle_show_search")
                updateSearchBarState(isScrollDown)
            }
            "key_click_more_rank" -> {
                // Looks the rank page up by id rather than by index and does nothing if that id is
                // absent. Missing ints in the result read as 0.
                val rankPageIndex = tabIds.indexOf(-12)
                if (rankPageIndex > -1) {
                    val rankType = result.getInt("bundle_rank_type")
                    val classifyId = result.getInt("bundle_classify_id")
                    val categoryId = result.getInt("bundle_category_id")
                    // If the rank page already exists, its arguments are applied directly;
                    // otherwise the adapter keeps them for when it creates that page.
                    val rankFragment = childFragmentManager.fragments.firstOrNull {
                        it is HomeRankFragment
                    }
                    if (rankFragment is HomeRankFragment) {
                        rankFragment.applyArguments(
                            rankType,
                            classifyId,
                            categoryId
                        )
                    } else {
                        pagerAdapter.setRankParams(rankType, classifyId, categoryId)
                    }
                    viewPager?.setCurrentItem(rankPageIndex, false)
                }
            }
            "key_custom_page" -> {
                val list = ParcelableCompat.getParcelableArrayList(result, "bundle_page_data", CustomPageInfo::class.java as Class<CustomPageInfo?>) as ArrayList<CustomPageInfo>?
                if (list != null) {
                    try {
                        if (!isSameCustomPages(customPages, list)) {
                            tabLayout?.let { tab ->
                                val tabCountDelta = fixedTabCount + list.size - tab.tabCount
                                if (tabCountDelta != 0) {
                                    for (i in 0 until abs(tabCountDelta)) {
                                        if (tabCountDelta > 0) {
                                            tab.addTab(tab.newTab())
                                        } else {
                                            tab.removeTabAt(0)
                                        }
                                    }
                                }
                            }
                            // Drops the previous custom entries from both lists down to the fixed
                            // count, then reports customPages.size items removed starting at
                            // position 3.
                            if (customPages.isNotEmpty()) {
                                while (tabIds.size > fixedTabCount) {
                                    tabIds.removeLast()
                                }
                                while (tabTitles.size > fixedTabCount) {
                                    tabTitles.removeLast()
                                }
                                pagerAdapter.notifyItemRangeRemoved(fixedTabCount, customPages.size)
                            }

                            // Appends the new pages in list order, so for each custom page the
                            // title and id share an index, then reports the insertion at position
                            // 3.
                            if (list.isNotEmpty()) {
                                for (pageInfo in list) {
                                    tabTitles.add(pageInfo.name)
                                    tabIds.add(pageInfo.pageId)
                                }
                                pagerAdapter.notifyItemRangeInserted(fixedTabCount, list.size)
                            }
                            tabLayout?.scrollTo(0,0)
                        }
                        // Recorded even when unchanged, so the next result is compared with the
                        // latest list.
                        customPages = list
                    } catch (e: Exception) {
                        AppLogger.logError(e)
                        BuglyManager.report(e)
                    }
                }
            }
        }
    }

    /**
     * Compares the lists element by element with equals, so order matters: [A, B] against [B, A]
     * returns false, and either list being null also returns false.
     */
    private fun isSameCustomPages(
        list1: List<CustomPageInfo>?,
        list2: List<CustomPageInfo>?,
    ): Boolean {
        if (list1 == null || list2 == null) return false
        if (list1.size != list2.size) return false
        for (i in list1.indices) {
            if (list1[i] != list2[i]) {
                return false
            }
        }
        return true
    }

}
