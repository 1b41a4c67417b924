/*
 * Shows two pages in a ViewPager2, recommend at position 0 and theater at position 1, with a
 * TabLayout of custom title views kept in step by a TabLayoutMediator. onCreate picks the start
 * page from the arguments or from saved state, and initViews wires up the tabs, adapter, mediator
 * and page callback before jumping to that page. Page selections are passed on to a HomeActivity
 * host. Tab selections are tracked and restyled by two Tab extensions, whose colors depend on
 * which tab is selected.
 */
package app.theater

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import base.BaseFragment
import bundle.BundleFactory
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.audiobook.controller.activity.HomeActivity
import com.pelnoren.audiobook.widget.textview.TextViewSfPro
import com.mayday.readit.R
import fonts.FontStyle
import party.analytics.android.sdk.annotation.TrackTitle
import party.analytics.android.sdk.autotrack.Helper
import resource.ResourceUtils
import statusbar.StatusBarUtils
import app.util.DeviceUtil

@TrackTitle(title = "首页-剧场")
class HomeTheaterFragment : BaseFragment() {
    private var viewPager: ViewPager2? = null
    lateinit var pagerAdapter: HomeTheaterPagerAdapter
    private var tabLayout: TabLayout? = null
    /**
     * Lazy because getString needs an attached fragment; the two titles line up with the adapter's
     * two pages.
     */
    private val tabTitles by lazy {
        arrayListOf(getString(R.string.recommend),
            getString(R.string.main_tab_theater))
    }
    private var pageSelectListener: OnPageSelectedListener? = null
    override fun getLayoutId(): Int = R.layout.fragment_home_theater


    interface OnPageSelectedListener {
        fun onPageSelected2(position: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Under any other host the listener stays null, and page changes are not passed on.
        if (context is HomeActivity) {
            pageSelectListener = context
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            pageSelectListener?.onPageSelected2(position)
        }
    }

    private var toRecommend = false
    companion object {
        private const val PARAM_TO_RECOMMENDED = "param_to_recommend"
        private const val KEY_SAVE_INDEX = "key_save_index"
        fun newInstance(toRecommend: Boolean) = HomeTheaterFragment().apply {
            arguments = BundleFactory.createBundle(PARAM_TO_RECOMMENDED to toRecommend)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start reads the recommend flag from the arguments. A restore ignores that flag
        // and takes the saved page, falling back to 1 if the key is missing.
        if(savedInstanceState == null) {
            toRecommend = arguments?.getBoolean(PARAM_TO_RECOMMENDED,false) ?: false
        } else {
            this.savedIndex = savedInstanceState.getInt(KEY_SAVE_INDEX, 1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback object outlives the view and is registered again on each new view, so it is
        // removed from the old pager here.
        viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SAVE_INDEX, viewPager?.currentItem ?: 1)
        super.onSaveInstanceState(outState)
    }


    override fun initViews() {
        viewPager = findView(R.id.vp_content) as ViewPager2?
        tabLayout = findView(R.id.tab_theater) as TabLayout?

        // 增加状态栏高度以免被侵入
        tabLayout?.run {
            val params = layoutParams as FrameLayout.LayoutParams
            // Adds the status bar height to the top margin the layout already set; the cast
            // requires a FrameLayout parent.
            params.topMargin += StatusBarUtils.getStatusBarHeight(this@HomeTheaterFragment.context)
            layoutParams = params
        }

        tabLayout?.apply {
            tabTitles.forEach { _ ->
                addTab(newTab())
            }

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.styleUnselectedTab()
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    Helper.trackTabLayoutSelected(this,tab)
                    tab?.styleSelectedTab()
                }
            })
        }

        pagerAdapter = HomeTheaterPagerAdapter(this)
        viewPager?.adapter = pagerAdapter
        tabLayout?.let { tabDiscover ->
            viewPager?.let {
                // Only the title color reflects the selection when the tabs are built; the
                // typeface is set later by the selection listener.
                TabLayoutMediator(tabDiscover, it) { tab, position ->
                    val tabView: View = createTabView()
                    val tabName: TextView = tabView.findViewById<TextView>(R.id.tv_tab_title)!!
                    tabName.text = tabTitles[position]
                    tabName.setTextColor(ResourceUtils.getColor(requireContext(),if(tabDiscover.selectedTabPosition == position) R.color.yc_white else R.color.yc_white_70))
                    tab.customView = tabView
                }.attach()
            }
        }

        // Registered before the first jump below, so a move to page 1 reaches the host.
        viewPager?.registerOnPageChangeCallback(pageChangeCallback)

        // savedIndex is 0 or more only after a restore. Otherwise, toRecommend true keeps the
        // default page 0 and false opens page 1.
        if (savedIndex >= 0) {
            viewPager?.setCurrentItem(savedIndex, false)
        } else {
            if (!toRecommend) {
                viewPager?.setCurrentItem(1, false)
            }
        }
    }

    private fun createTabView(): View {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.item_lib_theater, null)
    }

    /**
     * Jumps to the theater page without animation; does nothing before initViews has run.
     */
    fun selectTheaterTab() {
        viewPager?.setCurrentItem(1, false)
    }

    /**
     * -1 means nothing was restored; onCreate sets this before initViews reads it.
     */
    private var savedIndex = -1

    /**
     * Returns early when there is no custom view or no fragment context. On phones, when tabLayout
     * reports position 0 as selected, the title and the indicator turn white; otherwise the
     * indicator takes the default color. On pads the indicator is left as it is.
     */
    fun TabLayout.Tab.styleSelectedTab() {
        val selectedTab = customView ?: return
        val context = context ?: return
        val tabTitle = selectedTab.findViewById<TextViewSfPro>(R.id.tv_tab_title) ?: return
        tabTitle.setTypeface(FontStyle.BOLD)

        var color = ResourceUtils.getColor(context, R.color.color_33_to_white)
        if (!DeviceUtil.isPad(context)) {
            if (tabLayout?.selectedTabPosition == 0) {
                color = ResourceUtils.getColor(requireContext(), R.color.yc_white)
                tabLayout?.setSelectedTabIndicatorColor(color)
            } else {
                tabLayout?.setSelectedTabIndicatorColor(color)
            }
        }
        tabTitle.setTextColor(color)
    }

    /**
     * Works like styleSelectedTab but with semibold type and 70 percent colors, and it leaves the
     * indicator alone. Its color also follows the layout's selected position rather than this
     * tab's own position.
     */
    private fun TabLayout.Tab.styleUnselectedTab() {
        val unselectedTab = customView ?: return
        val context = context ?: return
        val tabTitle = unselectedTab.findViewById<TextViewSfPro>(R.id.tv_tab_title) ?: return
        tabTitle.setTypeface(FontStyle.SEMIBOLD)
        var color = ResourceUtils.getColor(context, R.color.color_33_to_white_70)
        if (!DeviceUtil.isPad(context)) {
            if (tabLayout?.selectedTabPosition == 0) {
                color = ResourceUtils.getColor(requireContext(), R.color.yc_white_70)
            }
        }
        tabTitle.setTextColor(color)
    }
}
