/*
 * Hosts the home library screen: a tab strip linked to a ViewPager2, a search bar animated by a
 * MotionLayout, and an optional floating-window child fragment. Tab titles come from feature
 * switches and set how many tabs exist, so the titles list and the adapter's page count must stay
 * in step. Child fragments report search visibility and float-window data through fragment-result
 * keys registered in onCreate, and the parent manager can add the reels tab later. The toolbar
 * listener gathers data from the live LibBookFragment and LibVideoFragment children to configure
 * the settings dialog, and results from the history screen go to the host's HomeCallback. Every
 * resume after the first reloads those children and re-checks the float window.
 */
package app.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import base.BaseFragment
import listener.ClickListener
import app.meldelor.CallbackHost
import app.webintent.HeaderToast
import com.pelnoren.audiobook.controller.activity.BookSearchActivity
import com.pelnoren.audiobook.controller.activity.HistoryActivity
import com.pelnoren.audiobook.model.FloatWindowInfo
import app.book.ui.FloatWindowFragment
import app.config.AppConfig
import app.dialog.settings.MoreSettingsDialog
import app.user.PageType
import app.user.PaySource
import util.VersionForUpdateUtil
import app.util.AppLogger
import androidx.core.os.bundleOf
import app.util.ListUtils
import app.util.ParcelableCompat
import resource.ResourceUtils
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.pelnoren.audiobook.model.EpisodeVideoEntity
import com.pelnoren.audiobook.model.NovelInfo
import statusbar.StatusBarUtils
import com.mayday.readit.R
import party.analytics.android.sdk.annotation.TrackTitle
import party.analytics.android.sdk.autotrack.Helper

/**
 * 首页-书架
 */
@TrackTitle(title = "首页-书架")
class LibraryFragment : BaseFragment() {
    /** 当前是否需要直接跳视频 */
    private var initVideo = false

    /** 是否跳过 onResume 刷新（首次 onResume 跳过） */
    private var skipResumeRefresh = true

    /** 首页回调 */
    private var homeCallback: HomeCallback? = null

    /** 底部 Header toast */
    private var bottomBar: HeaderToast? = null

    /**
     * Created on the first more-icon click and reused afterwards. Later clicks only refresh its
     * edit-entry visibility and its listener.
     */
    private var editFragment: MoreSettingsDialog? = null

    /**
     * Stays null until showFloatWindow creates it. removeFloatWindow resets it to null when the
     * float window is disabled, so the next event builds a new one.
     */
    private var floatWindowFragment: FloatWindowFragment? = null

    /**
     * Kept so initViews can check itemCount and handleReelsNotice can report the inserted page.
     */
    private var pagerAdapter: FragmentStateAdapter? = null

    // 使用 by lazy 延迟绑定
    val motionLayout: MotionLayout? by lazy { findView(R.id.cl_libfragment) as MotionLayout? }
    /**
     * Each lazy view keeps whatever its first findView call returns and never looks it up again.
     * That includes a null from a call made before the layout exists.
     */
    val viewGuideTitle: View? by lazy { findView(R.id.view_guide_title) }
    val searchIcon: ImageView? by lazy { findView(R.id.iv_search) as ImageView? }
    val historyIcon: ImageView? by lazy { findView(R.id.iv_history) as ImageView? }
    val moreIcon: ImageView? by lazy { findView(R.id.iv_more) as ImageView? }
    val searchText: TextView? by lazy { findView(R.id.lib_search) as TextView? }
    val tabLayout: TabLayout? by lazy { findView(R.id.tab_lib) as TabLayout? }
    val floatWindowLayout: FrameLayout? by lazy { findView(R.id.floating_window_layout) as FrameLayout? }

    // view pager 的内容
    var viewPager: ViewPager2? = null

    // 根据功能开关决定可见 Tab
    private val tabTitles: ArrayList<String> by lazy {
        // Filled on first access from the two switches, so it holds zero, one or two titles. When
        // books are enabled they sit at position 0 and reels come after.
        ArrayList<String>().apply {
            if (VersionForUpdateUtil.isBookTabEnabled()) {
                add(getString(R.string.lib_title_books))
            }
            if (VersionForUpdateUtil.isVideoTabEnabled()) {
                add(getString(R.string.lib_title_reels))
            }
        }
    }

    // 页面结果回传的启动器
    private var launcher: ActivityResultLauncher<Intent>? = null

    /**
     *  点击监听
     */
    private val clickListener = object : ClickListener() {
        /**
         *  点击监听
         *
         * @param v
         */
        override fun onSingleClick(v: View?) {
            val activity = this@LibraryFragment.activity
            when (v?.id) {
                // 跳转搜索页面
                R.id.lib_search -> if (checkActivityAvailable(activity)) {
                    val intent = Intent(activity, BookSearchActivity::class.java)
                    intent.putExtra("categoruy_id", 0)
                    startActivity(intent)
                }
                // 跳转历史记录页面
                R.id.iv_history -> if (checkActivityAvailable(activity)) {
                    val i = Intent(activity, HistoryActivity::class.java)
                    val viewPagerCur = viewPager
                    // This is true whenever the current item is 1. It does not use the child-count
                    // checks that EditLaunchListener applies.
                    val isInitVideo = viewPagerCur != null && viewPagerCur.currentItem == 1
                    i.putExtra("isInitVideo", isInitVideo)
                    // Going through the launcher routes the history screen's result to
                    // handleHomeResult. If launcher is still null, the click does nothing.
                    launcher?.launch(i)
                }
                // 跳转编辑弹窗，进入编辑页面
                R.id.iv_more -> if (checkActivityAvailable(activity)) {
                    val list = mutableListOf<NovelInfo>()
                    val list1 = mutableListOf<EpisodeVideoEntity>()
                    // Scans every child in childFragmentManager, not only the visible page.
                    // Children of any other type, such as the float window, add nothing.
                    for (fragment in childFragmentManager.fragments) {
                        if (fragment is LibBookFragment) {
                            list.addAll(fragment.adapterData)
                        } else if (fragment is LibVideoFragment) {
                            fragment.getVideoList()?.let { list1.addAll(it) }
                        }
                    }
                    if (editFragment == null) {
                        // The edit entry is shown only if at least one list has data. For example,
                        // 0 books and 3 videos gives true, while two empty lists give false.
                        editFragment = MoreSettingsDialog.create(activity, list.isNotEmpty() || list1.isNotEmpty(), null)
                    } else {
                        editFragment?.setEditLibVisible(list.isNotEmpty() || list1.isNotEmpty())
                    }
                    // Replaced on every click, so the listener always carries this click's
                    // snapshot of both lists.
                    editFragment?.editLibListener = EditLaunchListener(activity, this@LibraryFragment, list, list1)
                    // 启动编辑入口
                    if (checkActivityAvailable(activity)) {
                        // The isAdded == false test stops a second show while the dialog is
                        // attached. It is also false when editFragment is null, so nothing is
                        // shown in that case.
                        if (editFragment?.isAdded == false) {
                            editFragment?.let { CallbackHost.attach(it).show() }
                        }
                    }
                }
            }
        }
    }


    /**
     * registerForActivityResult has to run before the fragment reaches the created state, which is
     * why it happens here rather than on click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 初始化时做通知回传的实例
        if (context is HomeCallback) {
            // A host that does not implement HomeCallback leaves this null, and the home results
            // below are then dropped.
            homeCallback = context
        }
        // 初始化创建结果返回的启动器，使用结果返回类来判断刷新
        launcher = registerForActivityResult(StartActivityForResult(), this::handleHomeResult)
    }

    /**
     * The search and float-window keys come from child fragments, and the theater key comes from
     * the parent manager. All three stop with this fragment's lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 显示或隐藏搜索栏
        childFragmentManager.setFragmentResultListener("key_show_search", this, ::handleShowSearch)
        // 浮窗数据
        childFragmentManager.setFragmentResultListener("key_float_window", this, ::handleFloatWindowEvent)
        // 开启剧场
        parentFragmentManager.setFragmentResultListener("key_notice_theater", this, ::handleReelsNotice)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lib_layout
    }

    override fun initViews() {
        // scrollToBooks may have replaced arguments with a bundle that only carries
        // bundle_init_book, in which case this reads false.
        initVideo = arguments?.getBoolean("bundle_init_video", false) ?: false
        val initBook = arguments?.getBoolean("bundle_init_book", false) ?: false
        // 兼容沉浸式状态栏，动态增加上边距
        viewGuideTitle?.let { view ->
            val params = view.layoutParams as ConstraintLayout.LayoutParams
            // Adds the status-bar height to the margin already set in the layout. For example, a
            // 16 px margin with a 24 px bar becomes 40 px.
            params.topMargin += StatusBarUtils.getStatusBarHeight(context)
            view.layoutParams = params
        }
        // Unlike the lazy views, the pager is looked up again on every initViews call.
        viewPager = findView(R.id.vp_content) as ViewPager2?

        historyIcon?.setOnClickListener(clickListener)
        moreIcon?.setOnClickListener(clickListener)
        // 根据功能开关控制书架内容
        if (VersionForUpdateUtil.isBookTabEnabled()) {
            // Search opens only when the book tab is enabled. Otherwise INVISIBLE hides it but
            // keeps its space in the layout.
            searchText?.setOnClickListener(clickListener)
        } else {
            searchIcon?.visibility = View.INVISIBLE
            searchText?.visibility = View.INVISIBLE
        }
        tabLayout?.let { tabLayout ->
            // 按标题数量添加 tab，标题由 mediator 设置
            tabTitles.forEach { _ -> tabLayout.addTab(tabLayout.newTab()) }
            // 选中状态变化时更新 tab 文字颜色
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    Helper.trackTabLayoutSelected(this, tab)
                    tab?.let {
                        it.setTabSelectedColor()
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.let {
                        setTabUnselectedColor(it)
                    }
                }

                // Reselecting the current tab does nothing.
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        }

        pagerAdapter = VideoPagerAdapter(this)
        viewPager?.adapter = pagerAdapter
        // A limit of 1 keeps the neighbouring page created. With two pages, both children are then
        // normally found by the click and resume loops.
        viewPager?.offscreenPageLimit = 1


        // 使用 mediator 对 ViewPager2 和 TabLayout连接起来，对 viewpager 中页面进行位置设置
        tabLayout?.let { tabDiscover ->
            viewPager?.let { pager ->
                TabLayoutMediator(tabDiscover, pager) { tab, position -> configureTab(tabDiscover, tab, position) }.attach()
            }
        }

        // An explicit book request wins over everything. For example, with initBook false,
        // lastEnterVideo true and 2 pages, the pager jumps to item 1 without animation. With only
        // 1 page it stays on item 0.
        if (!initBook && (initVideo || AppConfig.user().lastEnterVideo)) {
            if (pagerAdapter?.itemCount == 2) {
                viewPager?.setCurrentItem(1, false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AppLogger.logDebug("log_lib", "onPause--")
        // 隐藏底部tost
        setBottomBarVisible(false)
    }

    /**
     * 切到第一个 Tab；页面未初始化时记录为初始显示书籍
     */
    fun scrollToBooks() {
        // A null adapter means initViews has not run yet. The request is then stored as an
        // argument that initViews will read.
        if (viewPager?.adapter != null) {
            viewPager?.setCurrentItem(0, false)
        } else {
            arguments = bundleOf("bundle_init_book" to true)
        }
    }

    override fun onResume() {
        super.onResume()
        // skipResumeRefresh starts true, so the first resume only clears it. Each later resume
        // that finds the fragment added and visible reloads the child pages.
        if (!skipResumeRefresh) {
            if (isAdded && isVisible) {
                removeFloatWindow()
                childFragmentManager.fragments.forEach { fragment ->
                    when (fragment) {
                        is LibBookFragment -> {
                            fragment.scrollToTopAndReload()
                        }

                        is LibVideoFragment -> fragment.loadVideos(0)
                    }
                }
            }
        }
        skipResumeRefresh = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs each time the fragment is shown again, not when it is hidden.
        if (!isHidden) {
            removeFloatWindow()
        }
    }

    /** 更新当前页面类型，浮窗被关闭时移除浮窗 */
    private fun removeFloatWindow() {
        // The page type is recorded on every call, even when the float window stays.
        AppConfig.user().currentPageType = PageType.HOME_LIB
        if (AppConfig.user().isFloatWindowDisabled) {
            floatWindowFragment?.let {
                it.setRootVisible(false)
                // The window is hidden first, because the remove transaction is committed
                // asynchronously and takes effect later.
                childFragmentManager.beginTransaction().remove(it).commit()
            }
            floatWindowFragment = null
        }
    }

    fun setBottomBarVisible(visible: Boolean) {
        bottomBar?.dismissIfNotPermitted(visible)
    }

    /** Tab 自定义视图 */
    private fun createTabView(): View = LayoutInflater.from(requireContext()).inflate(R.layout.item_lib_tab, null)

    private fun configureTab(tabDiscover: TabLayout, tab: TabLayout.Tab, position: Int) {
        val tabView = createTabView().apply {
            // Throws if the item_lib_tab layout lacks tv_tab_title.
            findViewById<TextView>(R.id.tv_tab_title)!!.apply {
                text = tabTitles[position]
                setTextColor(
                    ResourceUtils.getColor(
                        requireContext(),
                        if (tabDiscover.selectedTabPosition == position) R.color.color_ff3c7e else R.color.color_33_to_white_50
                    )
                )
            }
        }
        tab.customView = tabView
    }

    /** 处理结果返回 */
    private fun handleHomeResult(result: ActivityResult) {
        // Only "1" and "2" trigger a callback. A missing intent, a missing extra or any other
        // value is ignored, and the result code is not checked.
        result.data?.let { data ->
            data.getStringExtra("to_home_page")?.let { bundleInfo ->
                when (bundleInfo) {
                    "1" -> {
                        homeCallback?.onHomeReturn()
                    }

                    "2" -> {
                        homeCallback?.onHomeTabsVisible(true)
                    }
                }
            }
        }
    }

    /** 处理搜索状态 */
    private fun handleShowSearch(key: String, value: Bundle) {
        when (key) {
            "key_show_search" -> {
                val isShow = value.getBoolean("is_show_search")
                // Transitions start only from a resting start or end state. A request that arrives
                // at any other state is ignored.
                if (isShow && motionLayout?.currentState == motionLayout?.startState) {
                    motionLayout?.transitionToEnd()
                }
                if (!isShow && motionLayout?.currentState == motionLayout?.endState) {
                    motionLayout?.transitionToStart()
                }
            }
        }
    }

    /** 处理浮窗状态 */
    private fun handleFloatWindowEvent(key: String, value: Bundle) {
        when (key) {
            "key_float_window" -> {
                // windowInfo is null when the bundle lacks bundle_float_data.
                val windowInfo = ParcelableCompat.getParcelable(value, "bundle_float_data", FloatWindowInfo::class.java)
                // 已存在则直接更新即可
                if (floatWindowFragment?.isAdded == true) {
                    floatWindowFragment?.setWindowInfo(windowInfo)
                } else {
                    showFloatWindow(windowInfo)
                }
            }
        }
    }

    /** 显示浮窗 */
    private fun showFloatWindow(windowInfo: FloatWindowInfo?) {
        val activity = activity
        // Nothing happens if the float window is disabled, the activity is unavailable, or the
        // item list is empty or null.
        if (!AppConfig.user().isFloatWindowDisabled && checkActivityAvailable(activity)) {
            if (!ListUtils.isCollectionEmpty(windowInfo?.items)) {
                if (floatWindowFragment == null) {
                    floatWindowFragment = FloatWindowFragment()
                    floatWindowFragment?.arguments = bundleOf(
                        "type" to 4,
                        "float_window_info" to windowInfo,
                        "source" to "floatWindow",
                        "pageLocation" to "bookshelf",
                        "key_pay_source" to PaySource.FLOATING.value,
                    )
                } else {
                    floatWindowFragment?.setRootVisible(!ListUtils.isCollectionEmpty(windowInfo?.items))
                }
                floatWindowFragment?.let { fragment ->
                    if (floatWindowLayout != null) {
                        // replace puts the fragment into the container, but only when that
                        // container view was found.
                        childFragmentManager.beginTransaction().replace(R.id.floating_window_layout, fragment).commit()
                    }
                }
            }
        }
    }

    // 实现此接口的时候通知是从Activity 或者 Fragment 传过来的
    interface HomeCallback {
        fun onHomeReturn()
        fun onEditModeChanged(enabled: Boolean)
        fun onHomeTabsVisible(enable: Boolean)
    }

    private fun setTabUnselectedColor(tab: TabLayout.Tab) {
        tab.customView?.let {
            it.findViewById<TextView>(R.id.tv_tab_title)!!
                .setTextColor(ResourceUtils.getColor(requireContext(), R.color.color_33_to_white_50))
        }
    }

    /**
     * Declared as a member extension so that requireContext resolves to this fragment.
     */
    fun TabLayout.Tab.setTabSelectedColor() {
        val tabView = customView
        tabView?.let {
            it.findViewById<TextView>(R.id.tv_tab_title)!!
                .setTextColor(ResourceUtils.getColor(requireContext(), R.color.color_ff3c7e))
        }
    }

    /** 回调添加 关注剧场功能 */
    private fun handleReelsNotice(key: String, bundle: Bundle) {
        // 确保仅监听关注剧场的回调
        if (key != "key_notice_theater") return
        // 确保剧场功能已开启
        if (!VersionForUpdateUtil.isVideoTabEnabled()) return
        // 确保只有一个Tab,防止Tab重复开启
        if (tabTitles.size != 1) return
        // 添加一个剧场页签的内容到 Tab 页中
        tabTitles.add(getString(R.string.lib_title_reels))
        // 添加Tab的内容
        tabLayout?.also { it.addTab(it.newTab()) }
        // Position 1 with count 1 appends the page after the single existing one. The adapter has
        // to report two items by now for the rebuilt tabs to match tabTitles.
        pagerAdapter?.notifyItemRangeInserted(1, 1)
    }
}
