/*
 * Runs a home bookstore feed: a pull-to-refresh calls launchLoad, which fetches the page layout
 * and, on the main page, the banners at the same time, and handleHomeResponse turns the results
 * into adapter sections and a loading, empty, failed or content state. Item clicks from
 * HomeAdapter come back through the listener methods, which open activities or post fragment
 * results ("key_scroll", "key_click_more_rank", "key_custom_page") to the parent. Rank sections
 * load their novels per classify through loadNovelList, which shares identical requests between
 * sections through shownItemKeys. The channel type is derived from the reading preference and
 * copied into AppConfig; after the first resume has loaded the page, a change in it clears the
 * list and reloads. A customPageId above 0 marks a custom page, which skips the banners, the
 * lifecycle channel checks, the extra sections and the float window.
 */
package com.pelnoren.audiobook.controller.fragment.homepage

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.audiobook.controller.activity.BookClassifyDetailActivity
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity
import com.pelnoren.audiobook.model.BannerListInfo
import com.pelnoren.audiobook.model.ClassifyInfo
import com.pelnoren.audiobook.model.CustomPageInfo
import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.HomeNovelInfo
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.util.AppLogger
import app.util.BookNavigator
import app.util.ListUtils
import app.util.ApiErrorHandler
import app.config.AppConfig
import app.book.ui.FloatWindowFragment
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import party.analytics.android.sdk.annotation.TrackTitle
import base.BaseFragment
import app.event2.EventObserver
import app.event2.EventRegistry
import app.event2.GlobalEventBus
import app.user.AsyncDeferredData
import app.user.ClassifyCatalog
import app.user.HomePageInfo
import app.user.NovelApi
import app.user.PageType
import app.user.PaySource
import app.user.RankTypeHelper
import app.home.HomeAdapter
import app.home.decoration.ViewTypeSpacingDecoration

/**
 * Implements HomeAdapter.HomeItemListener so that every click and rank-selection event from the
 * grid is handled by this fragment, which owns the channel state the handlers pass on.
 */
@TrackTitle(title = "首页-书城")
class HomePageFragment : BaseFragment(), HomeAdapter.HomeItemListener {
    /**
     * The repository is built only on first use, through the delegate on the next line;
     * fetchBanners builds its own NovelApi instead of using it.
     */
    private val repositoryLazy = lazy { NovelApi() }
    private val repository by repositoryLazy

    /**
     * Shadows Fragment.getContext(): this field stays null until initView copies the host context
     * into it, and every later use reads the copy.
     */
    private var context: Context? = null
    private var contentLayout: View? = null
    private var stateLayout: StateFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: HomeAdapter? = null
    /**
     * Takes the value 1 or 2 from computeChannelType; setChannelByType maps 2 to "girlChannel" and
     * any other value to "boyChannel".
     */
    private var channelType: Int = 2
    /**
     * Stays 0 for the main home page; only a "custom_page_id" argument changes it, and every "==
     * 0" check below depends on that.
     */
    private var customPageId: Int = 0
    private var classifyData: ClassifyCatalog? = null
    private var channelName: String = ""
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Keyed by sectionId and cleared at the start of each launchLoad; the rank callbacks look
     * entries up by their category argument to find sections that share a request.
     */
    private val shownItemKeys = HashMap<Int, String>() // 记录板块 -> 唯一Key(分类+classifyId+payType)
    private var floatWindowFragment: FloatWindowFragment? = null
    private var floatWindowContainer: View? = null

    companion object {
        /**
         * The page id goes both into the arguments, which initView reads into customPageId, and
         * into pageIdValue, which only getPageId reads.
         */
        fun newInstance(pageId: Int? = null): HomePageFragment {
            val fragment = HomePageFragment()
            val bundle = Bundle()
            pageId?.let { bundle.putInt("custom_page_id", it) }
            fragment.arguments = bundle
            // A null pageId stores null here, and getPageId then reports 0.
            fragment.pageIdValue = pageId
            return fragment
        }
    }

    private var pageIdValue: Int? = 0
    override fun getPageId(): Int = pageIdValue ?: 0

    override fun getLayoutId() = R.layout.fragment_home_page_layout

    /**
     * Order matters: the channel type is written to AppConfig before setChannelByType reads it
     * back, and channelName must be set before HomeAdapter is built with it.
     */
    override fun initView() {
        // newInstance always attaches a bundle, so this branch runs for instances it creates;
        // without arguments channelType keeps its default of 2.
        arguments?.let { bundle ->
            channelType = computeChannelType()
            AppConfig.get().setChannelType(channelType)
            if (bundle.containsKey("custom_page_id")) {
                customPageId = bundle.getInt("custom_page_id")
            }
        }
        context = getContext()
        contentLayout = findView<View>(R.id.content_layout)
        stateLayout = findView<StateFrameLayout>(R.id.state_layout)
        recyclerView = findView<RecyclerView>(R.id.content_recycler)
        refreshLayout = findView<SmartRefreshLayout>(R.id.refresh_layout)
        // The retry button shows the loading state and then triggers the refresh listener, which
        // runs launchLoad.
        stateLayout?.setOnRetryListener { onRefreshLayoutReset() }
        setChannelByType(AppConfig.get().getChannelType())
        adapter = HomeAdapter(context, channelType, channelName).apply {
            setListener(this@HomePageFragment)
        }
        // Four spans per row; each item's width in spans comes from the adapter, and while the
        // adapter is null every item spans the full row.
        val layoutManager = GridLayoutManager(context, 4)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.addItemDecoration(ViewTypeSpacingDecoration())
        layoutManager.orientation = GridLayoutManager.VERTICAL
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter?.getSpanSize(position) ?: 4
            }
        }
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The value is the total scroll distance, not this event's delta, so for example y
                // = 20 posts true and y = 8 posts false; the result is posted on every scroll
                // event, not only when it changes.
                val y = recyclerView.computeVerticalScrollOffset()
                AppLogger.logDebug("log_home", "滚动距离：$y")
                parentFragmentManager.setFragmentResult(
                    "key_scroll",
                    bundleOf("bundle_show_search" to (y > 8))
                )
            }
        })
        // Every reload path, including autoRefresh and the retry button, ends up here.
        refreshLayout?.setOnRefreshListener { launchLoad() }
    }

    /**
     * Registers the listener that removes the meldeLor section from the adapter when its event
     * fires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventRegistry.instance.register(pageVisibilityListener)
    }

    private fun onRefreshLayoutReset() {
        stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        refreshLayout?.autoRefresh()
    }

    /**
     * Pauses or resumes the banner whenever the fragment is hidden or shown. On the main page, a
     * reshow after the first resume also re-checks the channel, so a preference changed elsewhere
     * reloads the feed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            AppConfig.get().setPageType(PageType.HOME_DISCOVER)
        }
        updateBannerPlayback(!hidden)
        if (customPageId == 0) {
            if (!hidden && !firstResume) {
                AppLogger.logDebug("log_banner", "HomePageFragment-->onHiddenChanged-->$hidden")
                refreshChannelIfChanged()
            }
        }
    }

    /**
     * The first resume starts the initial load; later resumes on the main page only reload if the
     * channel type has changed. The page type is set on every resume, even when the fragment is
     * hidden.
     */
    override fun onResume() {
        super.onResume()
        if (customPageId == 0) {
            AppLogger.logDebug("log_banner", "HomePageFragment-->onResume")
        }
        // Banner playback resumes only when the fragment is attached and shown, so a resumed but
        // hidden tab keeps its banner paused.
        if (isAdded && isVisible) {
            if (customPageId == 0) {
                updateBannerPlayback(true)
            }
        }
        AppConfig.get().setPageType(PageType.HOME_DISCOVER)
        if (firstResume) {
            firstResume = false
            startRefresh()
        } else {
            if (customPageId == 0) {
                refreshChannelIfChanged()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (customPageId == 0) {
            AppLogger.logDebug("log_banner", "HomePageFragment-->onPause")
        }
        updateBannerPlayback(false)
    }

    /**
     * Does nothing to the channel before the first resume, because the initial load has not run
     * yet. Otherwise a new channel type clears the items, updates AppConfig, channelName and the
     * adapter, and starts a reload. removeFloatWindow runs either way but only acts while payment
     * is hidden.
     */
    fun refreshChannelIfChanged() {
        if (!firstResume){
            val newType = computeChannelType()
            if (channelType != newType) {
                adapter?.clearItems()
                channelType = newType
                AppConfig.get().setChannelType(channelType)
                setChannelByType(channelType)
                adapter?.setPageInfo(channelType, channelName)
                onRefreshLayoutReset()
            }
        }
        removeFloatWindow()
    }

    /**
     * Turns the banner callback into a suspend call. Both outcomes resume normally, failure with
     * only errorCode and errMsg set, so awaiting this never throws for a failed request and the
     * caller tells the cases apart by data.
     */
    private suspend fun fetchBanners(): AsyncDeferredData = suspendCancellableCoroutine { cont ->
        NovelApi().getBanners(context, channelType, object: NovelApi.BannerCallback {
            override fun onLoaded(bannerInfos: MutableList<BannerListInfo>?) {
                AppLogger.logDebug("log_home", "getBannerData---onSuccess")
                cont.resume(AsyncDeferredData(data = bannerInfos))
            }

            override fun onError(code: Int, msg: String?) {
                AppLogger.logDebug("log_home", "getBannerData---failed")
                cont.resume(AsyncDeferredData(errorCode = code, errMsg = msg))
            }
        })
    }

    /**
     * A negative channelType is sent as 1. The pageId given to the callback is ignored; the
     * request uses customPageId, and 0 asks for the main page.
     */
    private suspend fun fetchHomeInfo():  AsyncDeferredData = suspendCancellableCoroutine { cont ->
        val type = if (channelType >= 0) channelType else 1
        repository.getFirstPage(context, type, customPageId,
        object : NovelApi.FirstPageCallback {
            override fun onLoaded(
                homePageInfo: HomePageInfo?,
                pageId: Int
            ) {
                AppLogger.logDebug("log_home", "getHomeInfo---onSuccess")
                cont.resume(AsyncDeferredData(data = homePageInfo))
            }

            override fun onError(code: Int, msg: String?) {
                AppLogger.logDebug("log_home", "getHomeInfo---failed")
                cont.resume(AsyncDeferredData(errorCode = code, errMsg = msg))
            }
        })
    }

    /**
     * Opens the classify detail only when both the context and the classify are present; otherwise
     * the click is ignored.
     */
    override fun onClassifyClick(classifyInfo: ClassifyInfo?) {
        context?.let { ctx ->
            classifyInfo?.let {
                BookClassifyDetailActivity.start2(ctx, it.category, it, -1, false)
            }
        }
    }

    override fun onListOpen(coverCategory: Int, displayTitle: String, displayCategory: Int) {
        BookNavigator.openRecommendList(context, coverCategory, displayTitle, displayCategory, channelType)
    }

    override fun onRankClassifySelected(section: HomeNovelInfo?, tag: ClassifyInfo?, auto: Boolean) {
        showNovelsByClassify(section, tag, auto)
    }

    /**
     * Uses the extraList element at index extraCount as the selected classify; if that element is
     * not a ClassifyInfo, nothing is posted. The parent receives the section's payType as the rank
     * type and its rankPosition as the category id.
     */
    override fun onRankMore(section: HomeNovelInfo?) {
        section?.let {
            (it.extraList?.get(it.extraCount) as? ClassifyInfo)?.let { classify ->
                val classifyId = classify.classifyId
                parentFragmentManager.setFragmentResult("key_click_more_rank", bundleOf(
                    "bundle_rank_type" to it.payType,
                    "bundle_classify_id" to classifyId,
                    "bundle_category_id" to it.rankPosition
                ))
            }
        }
    }

    /**
     * Passes classifyData to the adapter's rank classify chips, even while it is still null.
     */
    fun updateAdapterData() {
        adapter?.updateRankClassify(classifyData)
    }

    /**
     * Opens the book only when an activity is attached, the section is given and its selected
     * extraList element is a ClassifyInfo. The pay source is recorded with the sectionId before
     * the activity starts, and every id is passed as a string.
     */
    override fun onNovelClick(section: HomeNovelInfo?, novelInfo: NovelInfo?) {
        activity?.let { context ->
            if (section != null) {
                val classifyId = (section.extraList?.get(section.extraCount) as? ClassifyInfo)?.classifyId
                if (classifyId != null) {
                    AppConfig.get().setHomeRecommend(
                        PaySource.HOME_RECOMMEND,
                        section.sectionId.toString()
                    )
                    BookDetailKtActivity.startFromRank(
                        context, novelInfo,
                        RankTypeHelper.getRankViewType(section.payType).toString(), channelType.toString(),
                        section.payType.toString(), classifyId.toString(), channelName
                    )
                }
            }
        }
    }

    override fun onMoreClick(section: HomeNovelInfo) {
        // The adapter's items are cast unchecked to a list of HomeNovelInfo.
        BookNavigator.openHomeNovel(context, section, adapter?.getItems() as List<HomeNovelInfo>?, channelType, channelName)
    }

    /**
     * Only the view holder at adapter position 0 is checked, because handleHomeResponse puts the
     * banner section first. If that row is not bound, or is not a banner, the call does nothing.
     */
    fun updateBannerPlayback(isPlaying: Boolean) {
        val vh = recyclerView?.findViewHolderForAdapterPosition(0)
        if (vh is HomeAdapter.BannerViewHolder) {
            if (isPlaying) {
                adapter?.let {
                    // Before the banner resumes, the adapter gets the current child fragment
                    // manager again if it reports that its previous one is no longer alive.
                    if (!it.isFragmentAlive()) {
                        it.updateFragmentManager(childFragmentManager)
                    }
                }
                vh.resumeBanner()
            } else {
                vh.pauseBanner()
            }
        }
    }

    /**
     * Fetches the classify catalog once and caches it in classifyData. On success, an "all" filter
     * is put in front of each non-empty level, and then the adapter is updated. On failure, rank
     * state 0 gets the same state value that the rank error callbacks set.
     */
    private fun loadClassifyData() {
        activity?.let {
            repository.getClassifyList(it, object : NovelApi.ClassifyCallback {
                override fun onLoaded(classifyCatalog: ClassifyCatalog) {
                    classifyData = classifyCatalog
                    // The activity is checked again because the callback can arrive after the
                    // fragment has detached.
                    activity?.let { it ->
                        classifyData?.let { data ->
                            if (!ListUtils.isNullOrEmpty(data.firstClassifies)) {
                                val allFirst = ClassifyInfo.createAllFilter(it)
                                data.firstClassifies.add(0, allFirst)
                            }
                            if (!ListUtils.isNullOrEmpty(data.secondClassifies)) {
                                val allSecond = ClassifyInfo.createAllFilter(it)
                                data.secondClassifies.add(0, allSecond)
                            }
                            updateAdapterData()
                        }
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    adapter?.updateRankState(0, 2)
                }
            })
        }
    }

    fun setChannelByType(channelType: Int) {
        channelName =
            (if (channelType == 2) "girlChannel" else "boyChannel")
    }

    /**
     * Stays true until the first onResume starts the initial load; refreshChannelIfChanged and
     * onHiddenChanged wait for it to become false.
     */
    private var firstResume = true

    /**
     * Ignores the request if either the section or the classify is null.
     */
    fun showNovelsByClassify(section: HomeNovelInfo?, classify: ClassifyInfo?, autoRefresh: Boolean) {
        if (section != null && classify != null) loadNovelList(section, classify.classifyId, autoRefresh)
    }

    /**
     * Only autoRefresh requests are deduplicated. For example, if sections 11 and 12 both resolve
     * to key "3-5-1", section 11 records it and sends the request, and section 12 only records
     * {12: "3-5-1"} and returns. When the response for category 11 arrives, it fills both
     * sections. A manual selection always sends its own request and updates only its own section.
     */
    fun loadNovelList(section: HomeNovelInfo, classifyId: Int, autoRefresh: Boolean) {
        activity?.let { activity ->
            if (autoRefresh) {
                val type = section.sectionId  // 板块唯一标识
                val key = "${section.rankPosition}-$classifyId-${section.payType}"    // 唯一Key
                // containsValue scans every section, so the same section asking again with an
                // unchanged key also returns without a new request.
                if (shownItemKeys.containsValue(key)) {
                    // 已经有相同的接口请求，直接返回，不再请求
                    // 替换之前的记录
                    shownItemKeys[type] = key
                    return
                }
                shownItemKeys[type] = key
            }
            // The section's sectionId goes out with the request, and the callbacks identify their
            // section by the category argument they receive.
            repository.getRankList(activity, 0,
                section.rankPosition,
                classifyId,
                RankTypeHelper.getRankViewType(section.payType),
                section.payType,
                "homePageRecommend",
                section.sectionId,
                object : NovelApi.RankCallback {
                    override fun onLoaded(
                        pageType: Int,
                        code: Int,
                        rankType: Int,
                        totalCount: Int,
                        list: List<NovelInfo?>?,
                        desc: String,
                        category: Int
                    ) {
                        // The response first updates its own section; for autoRefresh requests, it
                        // then updates every other section recorded with the same key.
                        adapter?.updateRankContent(category, list)
                        if (autoRefresh) {
                            // 找出所有相同 key 的板块并同步更新
                            val key = shownItemKeys[category]
                            if (key != null) {
                                val others = shownItemKeys
                                    .filter { it.value == key }
                                    .keys
                                    .filter { it != category }
                                for (other in others) {
                                    adapter?.updateRankContent(other, list)
                                }
                            }
                        }
                    }

                    // Errors spread the same way as results, so sections that skipped their own
                    // request also show the error state instead of waiting.
                    override fun onError(code: Int, msg: String?, category: Int) {
                        adapter?.updateRankState(category, 2)
                        if (autoRefresh) {
                            val key = shownItemKeys[category]
                            if (key != null) {
                                val others = shownItemKeys
                                    .filter { it.value == key }
                                    .keys
                                    .filter { it != category }
                                for (other in others) {
                                    adapter?.updateRankState(other, 2)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Builds the final section list from the server's recommends. The meldeLor section is inserted
     * at 0 first and the banner section at 0 after it, so with both present the banner comes first
     * and meldeLor second. The synthetic sections differ only in their setChapterCount2 values 15,
     * 2 and 8.
     */
    fun handleHomeResponse(homeResponse: AsyncDeferredData, bannerResponse: AsyncDeferredData? = null) {
        AppLogger.logDebug("log_home", "--------end------")
        val homeInfo: HomePageInfo? = (homeResponse.data as HomePageInfo?)
        if (homeInfo != null) {
            if (customPageId == 0 && homeInfo.meldeLor != null) {
                val homeNovelInfo = HomeNovelInfo().apply {
                    setName(homeInfo.meldeLor.name)
                    setSortOrder(4)
                    setChapterCount2(15)
                    setMeldeLor(homeInfo.meldeLor)
                }
                homeInfo.recommends.add(0, homeNovelInfo)
            }

            (bannerResponse?.data as List<BannerListInfo>?)?.apply {
                if (isNotEmpty()) {
                    val bannerPage = HomeNovelInfo().apply {
                        setChapterCount2(2)
                        setSortOrder(4)
                    }
                    homeInfo.recommends.add(0, bannerPage)

                    if (isActivityAlive(activity)) {
                        adapter?.setBanners(childFragmentManager, this)
                    }
                }
            }

            if (customPageId == 0 && homeInfo.classifies != null && !ListUtils.isNullOrEmpty(
                    homeInfo.classifies
                )
            ) {
                val homeNovelInfo = HomeNovelInfo().apply {
                    setChapterCount2(8)
                    setSortOrder(4)
                }
                // The classify chips' section is appended, so it always comes after every server
                // recommendation.
                homeInfo.recommends.add(homeNovelInfo)
                adapter?.setClassifyList(homeInfo.classifies)
            }

            adapter?.setItems(homeInfo.recommends)
            // With no adapter or no items the page shows the empty state; otherwise it shows the
            // content.
            if (adapter == null || adapter!!.itemCount < 1) {
                stateLayout?.setState(StateFrameLayout.STATE_EMPTY)
            } else {
                stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
            }

            // Only the first section with rating 6 matters, because of the break. The first time,
            // the classify catalog is fetched; when it is already cached, the adapter is updated
            // after a 100 ms delay in lifecycleScope.
            for (homeNovelInfo in homeInfo.recommends) {
                if (homeNovelInfo.rating == 6) {
                    if (classifyData == null) {
                        loadClassifyData()
                    } else {
                        lifecycleScope.launch {
                            delay(100)
                            updateAdapterData()
                        }
                    }
                    break
                }
            }
        } else {
            // A failed load with nothing shown switches to the failed state with its retry button.
            // When earlier content is still shown, it stays, and only an error code, if present,
            // shows a toast.
            if (adapter == null || adapter!!.itemCount < 1) {
                stateLayout?.setState(StateFrameLayout.STATE_FAILED)
            } else {
                homeResponse.errorCode?.let {
                    ApiErrorHandler.showErrorToast(
                        it,
                        homeResponse.errMsg
                    )
                }
            }
        }
        // Runs only for a successful main-page load. A float window that is already added gets the
        // new info in place; otherwise a new one is created or re-attached. Any custom page list,
        // even an empty one, is passed to the parent.
        if (customPageId == 0 && homeInfo != null) {
            val floatWindowInfo = homeInfo.floatWindow
            floatWindowInfo?.let { info ->
                if (floatWindowFragment?.isAdded == true) {
                    floatWindowFragment?.setWindowInfo(info)
                } else {
                    showFloatWindow(info)
                }
            }
            val classifyList: List<CustomPageInfo?>? = homeInfo.customPages
            classifyList?.let {
                val bundle = bundleOf(
                    "bundle_page_data" to it
                )
                parentFragmentManager.setFragmentResult("key_custom_page", bundle)
            }
        }
    }

    private fun startRefresh() {
        refreshLayout?.autoRefresh()
    }

    /**
     * Runs on lifecycleScope, so handleHomeResponse runs on the main thread and the work is
     * cancelled with the lifecycle. shownItemKeys is cleared so rank sharing starts fresh. On the
     * main page, the banner request runs alongside the home request and both are awaited before
     * handling. The refresh indicator stops only after the response has been applied.
     */
    fun launchLoad() {
        lifecycleScope.launch {
            AppLogger.logDebug("log_home", "------------start----------")
            shownItemKeys.clear()
            val homeDeferred = async { fetchHomeInfo() }
            if (customPageId > 0) {
                handleHomeResponse(homeDeferred.await(), null)
            } else {
                val bannerDeferred = async { fetchBanners() }
                handleHomeResponse(homeDeferred.await(), bannerDeferred.await())
            }
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * Does nothing while payment is hidden, while the activity is not alive, or when the info has
     * no items. The first call creates the fragment with its arguments, where the "type" is 1 for
     * "boyChannel" and 2 otherwise. Later calls keep the existing fragment and its arguments and
     * only set its visibility. Either way the fragment is then put into the container with an
     * asynchronous commit.
     */
    private fun showFloatWindow(floatWindowInfo: FloatWindowInfo) {
        val activity = activity
        if (!AppConfig.get().isPayHidden() && isActivityAlive(activity)) {
            if (floatWindowInfo.items != null && !floatWindowInfo.items.isEmpty()) {
                if (floatWindowFragment == null){
                    floatWindowFragment = FloatWindowFragment()
                    val bundle = Bundle()
                    bundle.putInt("type", if(channelName == "boyChannel") 1 else 2)
                    bundle.putParcelable("float_window_info", floatWindowInfo)
                    bundle.putString("source", "floatWindow")
                    bundle.putString("pageLocation", channelName)
                    bundle.putString("key_pay_source", PaySource.FLOATING.value)
                    if (floatWindowFragment != null && !floatWindowFragment!!.isAdded) {
                        floatWindowFragment!!.setArguments(bundle)
                    }
                }else{
                    floatWindowFragment?.setRootVisible(
                        ListUtils.isNullOrEmpty(floatWindowInfo.items).not()
                    )
                }
                // The fragment is placed only when the layout has a "floating_window_layout"
                // container.
                floatWindowContainer = findView<View>(R.id.floating_window_layout)
                if (floatWindowContainer != null && isActivityAlive(activity)) {
                    floatWindowFragment?.let { floatFragment ->
                        val transaction = childFragmentManager.beginTransaction()
                        transaction.replace(R.id.floating_window_layout, floatFragment)
                        transaction.commit()
                    }
                }
            }
        }
    }

    /**
     * Traced cases: preference 2 gives 1; preference 3 gives 2; any other preference gives 1 when
     * the last channel is 2 and 2 otherwise, so preference 0 with last channel 1 gives 2.
     */
    private fun computeChannelType(): Int {
        val preference = AppConfig.get().getReadingPreference()
        return if (preference != 2 && (preference == 3 || AppConfig.get().getLastChannel() != 2)) 2 else 1
    }

    /**
     * When its event arrives, the meldeLor section is removed from the adapter.
     */
    private val pageVisibilityListener = object : EventObserver {
        override fun onEvent() {
            adapter?.removeMeldeLor()
        }
    }

    /**
     * The listener registered in onCreate is unsubscribed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        GlobalEventBus.unsubscribeGlobal(pageVisibilityListener)
    }

    /**
     * Acts only while payment is hidden: the window is hidden, removed from the child fragment
     * manager and dropped, so that a later showFloatWindow builds a new one.
     */
    private fun removeFloatWindow() {
        val payHidden = AppConfig.get().isPayHidden()
        if (payHidden) {
            floatWindowFragment?.let {
                it.setRootVisible(false)
                val transaction = childFragmentManager.beginTransaction()
                transaction.remove(it).commit()
           }
            floatWindowFragment = null
        }
    }
}
