/*
 * Shows one book's detail page and lets the user swipe between books with a cover pager. The
 * companion starters put launch extras on the intent, and can pass a list of books through the
 * static sharedNovelInfoList. parseIntent turns these into novelInfo and novelInfoList. initData
 * reads both to size and position the pager, so it expects parseIntent to have run already.
 * initEvent asks the presenter for the detail and rank data, and the presenter answers through the
 * override callbacks, such as onBookDetailLoaded, onIntroLoaded, onRecordLoaded and
 * onDownloadChanged. Every callback that touches the page first compares novelId with the book now
 * shown, so late answers for a book swiped away are dropped.
 */
package com.pelnoren.audiobook.controller.activity.bookdetail

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.user.BookDetail
import app.user.PaySource
import app.user.RankTypeHelper
import app.banner.VipGiftBannerAdapter
import app.dialog.BookCatalogueDialog
import listener.ClickListener
import com.pelnoren.audiobook.app.analysis.EventManager
import com.pelnoren.audiobook.app.analysis.IEventReport
import com.pelnoren.audiobook.app.mvp.BaseMVPFrameActivity
import com.pelnoren.audiobook.controller.activity.RankActivity
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.audiobook.controller.adapter.SingleTypeFlowLayout
import com.pelnoren.audiobook.controller.adapter.TagAdapter
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity
import com.pelnoren.audiobook.model.BannerGiftVipInfo
import com.pelnoren.audiobook.model.BookDetailRankData
import com.pelnoren.audiobook.model.ChapterInfo
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.widget.AddShelfView
import com.pelnoren.audiobook.widget.BookDetailRateView
import com.pelnoren.audiobook.widget.CirclePercentView
import com.pelnoren.audiobook.widget.ErrorView
import com.pelnoren.audiobook.widget.LoadingView
import com.pelnoren.audiobook.widget.banner.BannerView
import com.pelnoren.audiobook.widget.banner.Indicator
import com.pelnoren.audiobook.widget.banner.bookDetail.BookCoverViewPager
import com.pelnoren.audiobook.widget.textview.ExpandableTextView
import com.mayday.readit.R
import app.config.AppConfig
import contract.BasePresenter
import contract.BookDetailView
import app.home.decoration.GridEdgeDecoration
import app.home.BookDetailCoverBanner
import app.home.RecommendBookAdapter
import app.meldelor.CallbackHost
import app.download.ChapterDownloader
import app.event2.EventObserver
import app.event2.EventRegistry
import app.event2.GlobalEventBus
import app.filecache2.CacheErrorLog
import app.filecache2.Md5Utils
import app.meldelor.ConfigManager
import image.ImageRequestBuilder
import app.image.display.SimpleBitmapDisplayer
import image.ImageLoader
import image.ImageOptions
import java.util.Locale
import kotlin.math.abs
import app.language.LanguageHelper
import party.analytics.android.sdk.annotation.TrackTitle
import screen.ScreenUtil
import app.db.BookShelfManager
import statusbar.StatusBarUtils
import task.DelayedTask
import app.util.AppLogger
import app.util.ApiErrorHandler
import app.util.CountFormatter
import app.util.DensityUtils
import util.DetailStateHelper
import app.util.ListUtils
import app.util.ParcelableCompat
import app.util.StoragePaths
import app.util.DeviceUtil
import app.util.ToastUtils
import app.webintent.ViewUtils

/**
 * Acts as the BookDetailView of a BookDetailPresenter. User actions go out as presenter calls, and
 * the results come back through the override methods below.
 */
@TrackTitle(title = "小说详情")
class BookDetailKtActivity : BaseMVPFrameActivity<BasePresenter, BookDetailModel>(),
    BookDetailView {

    companion object {
        /**
         * Opens the screen for a single book. It returns without starting anything when novelInfo,
         * category or recommendId is null. An empty recommendId is not null, so it passes the
         * check, and its parse then falls back to 0.
         */
        fun start(
            context: Context, novelInfo: NovelInfo?, category: String?,
            recommendId: String?, source: String?
        ) {
            if (novelInfo == null || category == null || recommendId == null) {
                return
            }
            val intent = Intent(context, BookDetailKtActivity::class.java)
            intent.putExtra("detail_info", novelInfo)
            intent.putExtra("category", category)
            // A non-numeric id such as "abc" or "" makes toInt throw, and the catch turns it into
            // 0 instead of failing the launch.
            var recommendIdInt: Int
            try {
                recommendIdInt = recommendId.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                recommendIdInt = 0
            }
            // Dropping any list left over from an earlier launch makes parseIntent build a
            // one-book list holding only this novel.
            sharedNovelInfoList = null
            intent.putExtra("recommendId", recommendIdInt)
            intent.putExtra("from", "1")
            intent.putExtra("source", source)
            context.startActivity(intent)
        }

        /**
         * Like start, but it copies novelInfoList into the static handoff list first, so the new
         * screen's cover pager can page through those books. A null list still clears the handoff
         * list. parseIntent then falls back to the single book.
         */
        @JvmStatic
        fun startWithList(
            context: Context, novelInfo: NovelInfo?, category: String?,
            recommendId: String?, source: String?, novelInfoList: ArrayList<NovelInfo>?
        ) {
            if (category == null || recommendId == null || novelInfo == null) {
                return
            }
            val intent = Intent(context, BookDetailKtActivity::class.java)
            intent.putExtra("detail_info", novelInfo)
            if (sharedNovelInfoList == null) {
                sharedNovelInfoList = ArrayList()
            }
            sharedNovelInfoList?.clear()
            novelInfoList?.let { sharedNovelInfoList?.addAll(it) }
            intent.putExtra("category", category)
            var recommendIdInt: Int
            try {
                recommendIdInt = recommendId.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                recommendIdInt = 0
            }
            intent.putExtra("recommendId", recommendIdInt)
            intent.putExtra("from", "1")
            intent.putExtra("source", source)
            context.startActivity(intent)
        }

        /**
         * Launch used from rank lists. It passes the rank parameters as strings and sets "from" to
         * "0". It puts no recommendId extra, so parseIntent reads recommendId as 0 for
         * onDetailOpened and leaves the string field null.
         */
        fun startFromRank(
            context: Context, novelInfo: NovelInfo?, period: String?,
            category: String?, recommend: String?, classifyID: String?, source: String?
        ) {
            if (novelInfo == null || category == null || recommend == null || classifyID == null) {
                return
            }
            val intent = Intent(context, BookDetailKtActivity::class.java)
            intent.putExtra("detail_info", novelInfo)
            intent.putExtra("period", period)
            intent.putExtra("category", category)
            intent.putExtra("recommend", recommend)
            intent.putExtra("classifyID", classifyID)
            intent.putExtra("from", "0")
            intent.putExtra("source", source)
            context.startActivity(intent)
        }

        /**
         * Handoff between the starters and parseIntent. parseIntent copies it into novelInfoList
         * and then sets it back to null, so each list is used by one screen only.
         */
        var sharedNovelInfoList: ArrayList<NovelInfo>? = null

        /**
         * The presenter of the detail screen in front, if any; the presenter clears it when its
         * screen pauses.
         */
        private var sharedPresenter: BasePresenter? = null

        /**
         * Overwrites the single shared slot. Passing null empties it.
         */
        fun setPresenter(presenter: BasePresenter?) {
            sharedPresenter = presenter
        }
    }

    /**
     * Books the cover pager shows, in pager order. It is filled once in parseIntent, and positions
     * in it are looked up by novelId.
     */
    private val novelInfoList: ArrayList<NovelInfo> = ArrayList()

    /**
     * 小说信息
     */
    private var novelInfo: NovelInfo? = null

    /**
     * 推荐小说
     */
    private var recommendList: List<NovelInfo?>? = null
    /**
     * Launch extras read in parseIntent. They are passed unchanged to onRankOperate from initEvent
     * and onShelfChanged.
     */
    private var category: String? = null
    private var recommendId: String? = null
    private var recommend: String? = null
    private var period: String? = null
    private var classifyId: String? = null
    private var from: String? = null
    private var titleView: TextView? = null
    private var headBar: View? = null
    private var eventReport: IEventReport? = null

    /**
     * 信息加载
     */
    private var emptyBgView: View? = null
    /**
     * Page-level loading and error views, used when the screen was opened with book data.
     */
    private var loadingView: LoadingView? = null
    private var errorView: ErrorView? = null
    /**
     * True when no NovelInfo extra and no shared list came with the intent. Loading then uses the
     * full-screen root views, and the download row stays hidden until the detail arrives.
     */
    private var isLocalLaunch = false

    private var rootLoadingView: LoadingView? = null
    private var rootErrorView: ErrorView? = null
    private var downloadLayout: LinearLayout? = null

    /**
     * 推荐阅读
     */
    private var recommendGroup: Group? = null
    private var recommendRecyclerView: RecyclerView? = null
    private var recommendAdapter: RecommendBookAdapter? = null
    private var recommendChangeView: TextView? = null
    private var recommendBookAdapter: BookDetailCoverBanner? = null
    /**
     * One-based page of recommendList. getRecommendPageList wraps it back to 1 when it runs past
     * the end.
     */
    private var recommendPage = 1
    /**
     * Six items fill two rows of the three-column recommend grid.
     */
    private val recommendPageSize = 6

    /**
     * bookInfo
     */
    private var coverViewPager: BookCoverViewPager? = null
    private var bookTypeView: TextView? = null
    var bookNameView: TextView? = null
    private var chapterView: TextView? = null
    private var readNumbLayout: View? = null
    private var readNumView: TextView? = null // 阅读数
    private var addLibNumView // 加入书架数
            : TextView? = null
    private var contentView2: ExpandableTextView? = null // 简介
    private var catalogueChapterView: TextView? = null
    private var detailTitleView: TextView? = null
    private var seeFirstView: TextView? = null
    private var readButton: TextView? = null
    private var rateView: BookDetailRateView? = null

    /**
     * Tag
     */
    private var tagLayout: SingleTypeFlowLayout? = null
    private var tagAdapter: TagAdapter? = null

    /**
     * 榜单
     */
    private var rankView: TextView? = null
    /**
     * Rank of the current book from the last detail response. initEvent nulls it so a tap on the
     * rank line never opens a previous book's rank.
     */
    private var rankData: BookDetailRankData? = null

    /**
     * 详情下载
     */
    private var downloadedCount = 0
    private var totalChapterCount = 0
    private var progressView: CirclePercentView? = null
    private var addShelfView: AddShelfView? = null
    private var downloadIcon: ImageView? = null
    private var downloadPercentView: TextView? = null
    private var coverImage: ImageView? = null
    private var bannerView: BannerView? = null
    private var bannerAdapter: VipGiftBannerAdapter? = null
    private var bannerIndicator: Indicator? = null
    /**
     * Lazy, because the drawables need the activity as a Context. The cover background serves as
     * placeholder, error and fallback image.
     */
    private val displayImageOptions: ImageOptions by lazy {
        ImageRequestBuilder.newBuilder()
            .transform(SimpleBitmapDisplayer())
            .placeholder(ContextCompat.getDrawable(this@BookDetailKtActivity, R.drawable.cover_bg))
            .error(ContextCompat.getDrawable(this@BookDetailKtActivity, R.drawable.cover_bg))
            .fallback(ContextCompat.getDrawable(this@BookDetailKtActivity, R.drawable.cover_bg))
            .build()
    }
    /**
     * Makes the recommend exposure report fire once per book when the grid scrolls into view.
     * onPageSelected clears it again.
     */
    private var hasLoadedRecommend = false
    /**
     * Lets refreshData skip its first call, because initEvent has already started the first load.
     */
    private var firstLoad = true

    /**
     * 已下载小说id
     */
    private val downloadedIds: MutableList<Int> = ArrayList()
    /**
     * Banner entries, starting with one VIP entry. novelInfo is still null while this initializer
     * runs, so expireTime starts null, and initEvent writes the real id later. removeMeldeLor
     * looks only for "type_gift" entries, so it never removes this one.
     */
    private val meldeLorList = arrayListOf<BannerGiftVipInfo>(BannerGiftVipInfo().apply {
        vipTitle = "type_vip"
        vipSubtitle = "novelDetail"
        vipStatus = PaySource.NOVEL_DETAIL.value
        expireTime = novelInfo?.novelId?.toString()
    })
    /**
     * Starts loading the current book. It is also the retry action and runs after every pager
     * swipe. It fetches detail and rank only for an id above 0. With no book the id is 0, nothing
     * is requested, and the banner entries get "0".
     */
    override fun initEvent() {
        rankData = null
        val novelId: Int = novelInfo?.novelId ?: 0
        if (novelId > 0) {
            // A local launch shows the full-screen loader. Otherwise the in-page loader covers the
            // detail area.
            if (isLocalLaunch) {
                rootLoadingView?.visibility = View.VISIBLE
            } else {
                setLoadingVisible(true)
            }
            presenter!!.onDetailRequested(novelId)
            presenter!!.onRankOperate(
                novelId.toString(),
                period,
                recommend,
                category,
                classifyId,
                from,
                "1",
                recommendId
            )
        }
        // 更新Gift的expireTime
        meldeLorList.forEach {
            // Banner entries carry the current book id so gift and VIP actions refer to the book
            // now shown.
            it.expireTime = novelId.toString()
            it.meldeLor?.extraTextTwo = novelId.toString()
        }
        bannerAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the page: it binds the views, wires the clicks, sizes the cover pager and sets up the
     * recommend grid and banner. Views that are missing from the layout stay null, and every later
     * access goes through ?.
     */
    override fun initData() {
        StatusBarUtils.setLightMode(this, !DeviceUtil.isSystemNightMode(this))
        setContentView(R.layout.activity_book_detail)
        headBar = findViewById(R.id.bar_head)
        progressView = findViewById(R.id.progress_bar_downloading)
        coverViewPager = findViewById(R.id.vp_cover)
        coverImage = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.title)
        emptyBgView = findViewById(R.id.view_bg_empty)
        errorView = findViewById(R.id.error_view)
        loadingView = findViewById(R.id.loading_view)
        recommendRecyclerView = findViewById(R.id.rv_recommend)
        recommendGroup = findViewById(R.id.group_recommend)
        recommendChangeView = findViewById(R.id.tv_recommend_change)
        rootLoadingView = findViewById(R.id.root_loading_view)
        rootErrorView = findViewById(R.id.root_error_view)
        rateView = findViewById(R.id.view_rate_book)
        rankView = findViewById(R.id.tv_book_rank)
        val contentView = findViewById<NestedScrollView>(R.id.nested_scrollView)
        downloadLayout = findViewById(R.id.ll_download)
        readButton = findViewById(R.id.read)
        addShelfView = findViewById(R.id.collect_icon)
        bookNameView = findViewById(R.id.book_detail2_book_name)
        bookTypeView = findViewById(R.id.book_detail2_book_type)
        chapterView = findViewById(R.id.book_detail2_book_chapter)
        readNumbLayout = findViewById(R.id.clBookReadNumb)
        readNumView = findViewById(R.id.book_detail2_numb_read)
        addLibNumView = findViewById(R.id.book_detail2_numb_add_lib)
        contentView2 = findViewById(R.id.book_detail2_book_content)
        catalogueChapterView = findViewById(R.id.book_detail2_book_catalogue_chapter)
        seeFirstView = findViewById(R.id.book_detail2_book_see_first)
        detailTitleView = findViewById(R.id.tv_book_detail_title)
        downloadPercentView = findViewById(R.id.tv_download)
        downloadIcon = findViewById(R.id.collect_icon_download)
        tagLayout = findViewById(R.id.book_detail2_book_tag)
        bannerView = findViewById(R.id.banner_view)
        bannerIndicator = findViewById(R.id.banner_indicator)
        // Until the detail arrives, a local launch has only the root loader to show.
        if (isLocalLaunch) {
            rootLoadingView?.visibility = View.VISIBLE
            downloadLayout?.visibility = View.GONE
        }
        // click
        errorView?.setOnRetryClick { initEvent() }
        rootErrorView?.setOnRetryClick { initEvent() }
        findViewById<View>(R.id.tv_title_preview)?.setOnClickListener(clickListener)
        findViewById<View>(R.id.cl_book_detail2_book_first)?.setOnClickListener(clickListener)
        findViewById<View>(R.id.ivBack)?.setOnClickListener(clickListener)
        findViewById<View>(R.id.rlCatalogue)?.setOnClickListener(clickListener)
        rankView?.setOnClickListener(clickListener)
        downloadLayout?.setOnClickListener(clickListener)
        recommendChangeView?.setOnClickListener(clickListener)
        readButton?.setOnClickListener(clickListener)
        addShelfView?.setOnClickListener(clickListener)
        emptyBgView?.setOnClickListener(clickListener)
        EventRegistry.instance.register(downloadListener)
        // Only expanding the introduction is reported. Collapsing it sends nothing.
        contentView2?.setToggleListener { expanded ->
            if (expanded) {
                presenter!!.onDetailAction("novelIntroduce")
            }
        }
        // Every scroll change recomputes the title bar's fade and checks whether the recommend
        // grid has become visible.
        contentView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, _, _, _ ->
                updateTitleBarAlpha(
                    v,
                    scrollX
                )
            })
        eventReport = EventManager(this)
        val tagAdapter = TagAdapter(this)
        this.tagAdapter = tagAdapter
        tagLayout?.setAdapter(tagAdapter)
        // The title starts invisible. updateTitleBarAlpha shows it once the page has scrolled far
        // enough.
        titleView?.setTextColor(ContextCompat.getColor(this, R.color.transparent))
        applyStatusBarPadding(headBar, true)
        // A fragment that posts this result key has found the gift bag expired, so the gift banner
        // entry is removed.
        supportFragmentManager.setFragmentResultListener("key_gift_bag_expired", this)
        { requestKey, _ ->
            if (requestKey == "key_gift_bag_expired") removeMeldeLor()
        }
        rateView?.iTouchRatingListener = rateListener
        val recommendBookAdapter = BookDetailCoverBanner(this)
        this.recommendBookAdapter = recommendBookAdapter
        coverViewPager?.setCoverAdapter(recommendBookAdapter)

        // 查找索引
        val index = if (novelInfo != null && !ListUtils.isCollectionEmpty(novelInfoList)) {
            val position = novelInfoList.indexOfFirst {
                val current = novelInfo
                current != null && it.novelId == current.novelId
            }
            val index = position.coerceAtLeast(0)
            coverViewPager?.apply {
                // Worked sizing for a screen 1080 px wide: the item is 162 px, the page padding 90
                // px, and the middle width 1080 - 324 - 180 = 576 px. 576 × 4/3 = 768 px becomes
                // the pager height, a 3:4 cover shape.
                val mScreenWidth = ScreenUtil.getScreenWidth(this@BookDetailKtActivity)
                val itemWidth = (mScreenWidth * 0.15f).toInt()
                val pagePadding = (mScreenWidth * (1 / 12f)).toInt()
                setPagePadding(pagePadding)
                    .setDuration(800)
                    .setItemSize(itemWidth, itemWidth)
                    .setScale(0.73f)
                    .setData(novelInfoList)
                // The cast assumes the pager sits directly inside a ConstraintLayout. Any other
                // parent type throws here.
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                val calculatedWidth = mScreenWidth - (itemWidth * 2) - (pagePadding * 2)
                val realWidth = (calculatedWidth * (4 / 3.0)).toInt()
                layoutParams.height = realWidth
                this.layoutParams = layoutParams
            }
            index
        } else {
            0
        }

        coverViewPager?.apply {
            // Jumps straight to the launched book without animation, so no page-change work runs
            // for the books in between.
            setCurrentItem(index, false)
            bindLifecycle(this@BookDetailKtActivity.lifecycle)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    AppLogger.logDebug(
                        "log_bookDetail",
                        "onPageScrollStateChanged state--->$state--currentItem-->$currentItem"
                    )
                    // Swaps books only once a swipe has settled, and only when currentItem is a
                    // valid index. Landing on the book already shown does nothing.
                    if (state == ViewPager2.SCROLL_STATE_IDLE && novelInfo != null && novelInfoList.size > currentItem) {
                        if (novelInfo?.novelId == novelInfoList[currentItem].novelId) return
                        // The work is deferred through DelayedTask and the ids are compared again
                        // when it runs. A swipe back to the shown book in the meantime then causes
                        // no reload.
                        DelayedTask(0) { _, _, _ ->
                            try {
                                if (novelInfo?.novelId != novelInfoList[currentItem].novelId) {
                                    // Replaces the shown book and reloads it. The title is laid
                                    // out at once from the list entry's data, before the detail
                                    // response arrives.
                                    novelInfo = novelInfoList[currentItem]
                                    initEvent()
                                    presenter!!.onTitleLayout(
                                        novelInfo,
                                        chapterView?.paint
                                    )
                                    updateDownloadButton(novelInfo?.novelId)
                                    // The previous book's recommendations are hidden until
                                    // onBookDetailLoaded supplies the new list.
                                    recommendGroup?.visibility = View.GONE
                                    recommendAdapter?.setNewData(null)
                                }
                            } catch (e: Exception) {
                                AppLogger.logError("BookDetailActivity", e)
                            }
                        }.postDelayed(50L)
                    }
                }

                // Only re-arms the recommend exposure report. The actual book swap waits for the
                // idle state above.
                override fun onPageSelected(position: Int) {
                    AppLogger.logDebug("log_bookDetail", "onPageSelected--->$position")
                    if (ListUtils.isCollectionEmpty(novelInfoList)) return
                    if (novelInfoList.size > position) {
                        hasLoadedRecommend = false
                    }
                }
            })
        }

        // 推荐阅读
        recommendAdapter = RecommendBookAdapter().apply {
            // A recommendation opens a fresh detail screen through start. Its empty category and
            // recommendId pass the null check, and the id becomes 0.
            setOnItemClickListener { adapter, _, position ->
                val info = adapter.getItem(position) as NovelInfo
                val userConfig = AppConfig.getUserConfig()
                // The source is recorded with the id of the book being viewed, not the one tapped.
                userConfig.recordSource(PaySource.DETAIL_RECOMMEND, novelInfo?.novelId?.toString())
                start(this@BookDetailKtActivity, info, "", "", "novelDetail")
            }
        }
        recommendRecyclerView?.apply {
            layoutManager = GridLayoutManager(this@BookDetailKtActivity, 3)
            adapter = recommendAdapter
            addItemDecoration(GridEdgeDecoration())
        }

        // The banner adapter needs the fragment manager and the banner view. It is kept so
        // initEvent, removeMeldeLor and onBookDetailLoaded can refresh its entries.
        bannerView?.apply {
            setAdapter(VipGiftBannerAdapter(supportFragmentManager, this).also { bannerAdapter = it })
            bannerAdapter?.setData(meldeLorList)
            setIndicator(bannerIndicator)
        }
    }

    /**
     * Reads the launch extras. With a NovelInfo extra it reports the opening at once. Otherwise it
     * parses a "book_id" string and reports the opening only when a nonzero "type" extra is
     * present. For example, book_id "123" with type 0 reports nothing, but novelInfo still gets id
     * 123 and initEvent loads it.
     */
    override fun parseIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val source = intent.getStringExtra("source")
        var bookId = 0
        val recommendId = intent.getIntExtra("recommendId", 0)
        val novelInfo =
            ParcelableCompat.getParcelableExtra(intent, "detail_info", NovelInfo::class.java)
        isLocalLaunch = false
        if (novelInfo != null) {
            this.novelInfo = novelInfo
            presenter!!.onDetailOpened(novelInfo.novelId, source, recommendId)
        } else {
            try {
                val bookIdS = intent.getStringExtra("book_id")
                // A missing id becomes "0", and non-numeric text throws and lands in the catch.
                // Both give 0, which leaves a placeholder book that initEvent will not load.
                bookId = (bookIdS ?: "0").toInt()
            } catch (e: Exception) {
                bookId = 0
            }
            if (bookId > 0 && intent.getIntExtra("type", 0) != 0) {
                presenter!!.onDetailOpened(bookId, source, recommendId)
            }
            // With neither book data nor a list to page through, the screen counts as a local
            // launch.
            if (ListUtils.isCollectionEmpty(sharedNovelInfoList)) {
                isLocalLaunch = true
            }
        }
        if (this.novelInfo?.isPublished == false) {
            DetailStateHelper.reset()
        }
        // Makes sure novelInfo is never null after parsing, so later callbacks can compare ids
        // against it.
        if (this.novelInfo == null) {
            this.novelInfo = NovelInfo().apply {
                if (bookId > 0) this.novelId = bookId
            }
        }
        // Guarantees the pager list holds at least the current book.
        if (sharedNovelInfoList.isNullOrEmpty()) {
            sharedNovelInfoList = ArrayList()
            this.novelInfo?.let { sharedNovelInfoList!!.add(it) }
        }
        novelInfoList.clear()
        sharedNovelInfoList?.let { novelInfoList.addAll(it) }
        // Consumes the handoff so the next launch cannot reuse this list.
        sharedNovelInfoList = null
        category = intent.getStringExtra("category")
        // Reads the value generically. The Int put by the starters, say 42, becomes "42", and an
        // absent extra gives null.
        this.recommendId = intent.extras?.get("recommendId")?.toString()
        recommend = intent.getStringExtra("recommend")
        period = intent.getStringExtra("period")
        classifyId = intent.getStringExtra("classifyID")
        from = intent.getStringExtra("from")
    }

    //滑动来控制标题栏淡入
    private fun updateTitleBarAlpha(v: NestedScrollView, scrollY: Int) {
        val scrolled = v.computeVerticalScrollOffset()
        val scrollLine = statusBarHeight + DensityUtils.dpToPx(184f)
        val alpa = abs(1.0f * scrolled) / scrollLine
        if (96 <= scrolled && scrolled <= scrollLine) {
            headBar?.setBackgroundColor(
                ApiErrorHandler.withAlpha(
                    ContextCompat.getColor(this, R.color.color_white_to_1c1c27), alpa
                )
            )
            titleView?.alpha = alpa
        } else if (scrolled <= 95) {
            val transParentColor = ContextCompat.getColor(this, R.color.transparent)
            titleView?.setTextColor(transParentColor)
            headBar?.setBackgroundColor(transParentColor)
        } else {
            titleView?.setTextColor(ContextCompat.getColor(this, R.color.color_black_to_white))
            headBar?.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.color_white_to_1c1c27
                )
            )
        }
        // The first time the recommend grid is on screen, the current page's ids are reported as
        // exposed.
        if (!hasLoadedRecommend && ViewUtils.isViewVisibleOnScreen(this, recommendRecyclerView, scrollY)) {
            hasLoadedRecommend = true
            getRecommendPageList(true)
        }
    }

    override fun createModel(): BookDetailModel {
        return BookDetailModel()
    }

    /**
     * Applies a loaded detail. It first clears the root loading views, shows the gift popup and
     * refreshes the banner. It then drops the response when it belongs to a book other than the
     * one shown, which happens after a swipe. Finally it fills the rank, recommendations, cover,
     * title, tags, counts, introduction, shelf state, first chapter and rating.
     */
    override fun onBookDetailLoaded(bookDetail: BookDetail) {
        if (isLocalLaunch) {
            rootErrorView?.visibility = View.GONE
            rootLoadingView?.visibility = View.GONE
            downloadLayout?.visibility = View.VISIBLE
        }

        bookDetail.meldeLor?.takeIf { it.isShow }?.apply {
            // A copy is shown as the popup. Setting AUTO_POPUP on that copy leaves the original
            // free to be tagged NOVEL_DETAIL for the banner below.
            val meldeLor = clone()
            with(ConfigManager.getInstance()) {
                meldeLor.extraTextOne = PaySource.AUTO_POPUP.value
                show(this@BookDetailKtActivity, this@BookDetailKtActivity, meldeLor)
            }
        }
        bannerAdapter?.updateGiftBanner(
            bookDetail.meldeLor?.apply {
                extraTextOne = PaySource.NOVEL_DETAIL.value
                extraTextTwo = bookDetail.novelInfo?.novelId?.toString()
            }, meldeLorList as MutableList<BannerGiftVipInfo?>
        )
        bannerView?.startAutoPlay(3000, 300)
        val novelInfo = bookDetail.novelInfo ?: return
        if (this.novelInfo == null || this.novelInfo?.novelId != novelInfo.novelId) {
            return
        }
        eventReport?.novelDetail(novelInfo.novelId)
        recommendList = bookDetail.recommendList
        // the rank line tells where the book ranks and opens that rank (RankActivity)
        rankData = bookDetail.rank
        rankView?.visibility = if (rankData == null) View.GONE else View.VISIBLE
        rankView?.text = rankData?.let { "${getString(RankTypeHelper.getRankTypeName(RankTypeHelper.toRankApiType(it.rankType)))} #${it.ranking}" }
        // 一些不变数据，从上一个界面传递过来的
        novelInfo.firstChapterBody = this.novelInfo?.firstChapterBody
        this.novelInfo = novelInfo
        // The reading record answered in onRecordLoaded supplies the page that openReader resumes
        // at.
        presenter!!.onReadRecordRequested(novelInfo.novelId)
        // Everything below touches views, so it is skipped once the activity is finishing.
        if (isFinishing) {
            return
        }
        if (ListUtils.isCollectionEmpty(recommendList)) {
            recommendGroup?.visibility = View.GONE
        } else {
            recommendGroup?.visibility = View.VISIBLE
            // Shows the first page without reporting it. The report comes when the grid scrolls
            // into view.
            recommendAdapter?.setNewData(getRecommendPageList(false)?.filterNotNull())
        }
        // Finds the same book in the pager list. When the response has a nonblank cover that
        // differs from the list entry's cover, the list entry takes the new cover and only that
        // pager item is redrawn.
        var novelIndex = -1
        for (i in novelInfoList.indices) {
            if (novelInfoList[i].novelId == novelInfo.novelId) {
                novelIndex = i
                break
            }
        }
        if (novelIndex > -1) {
            val tempNovel = novelInfoList[novelIndex]
            if (novelInfo.cover.isNotBlank() && !TextUtils.equals(
                    tempNovel.cover,
                    novelInfo.cover
                )
            ) {
                tempNovel.cover = this.novelInfo?.cover
                recommendBookAdapter?.notifyItemChanged(novelIndex)
            }
        }
        // A book with a saved chapter index above 0 offers "continue reading". Otherwise it offers
        // "start reading".
        readButton?.setText(
            if (novelInfo.lastChapterIdx > 0) R.string.read_go_on else R.string.read_start
        )
        // The title is laid out again only when none is shown yet or the name has changed. The
        // presenter answers through parseNovelTexts.
        when {
            !TextUtils.isEmpty(bookNameView?.text) -> {
                if (!TextUtils.equals(bookNameView?.text, novelInfo.name)) {
                    presenter!!.onTitleLayout(novelInfo, chapterView?.paint)
                }
            }
            else -> {
                presenter!!.onTitleLayout(novelInfo, chapterView?.paint)
            }
        }
        // tag
        if (ListUtils.isCollectionEmpty(novelInfo.tags)) {
            tagLayout?.visibility = View.GONE
        } else {
            tagLayout?.visibility = View.VISIBLE
            tagAdapter?.setData(novelInfo.tags)
        }
        ImageLoader.getInstance().display(novelInfo.cover, coverImage, displayImageOptions)
        // The counts are shown only when both exceed 1000. For example, 5000 reads with 800
        // favorites hides the whole row.
        if (novelInfo.readingNum > 1000 && novelInfo.favoriteCount > 1000) {
            readNumbLayout?.visibility = View.VISIBLE
            readNumView?.text = CountFormatter.formatCount(novelInfo.readingNum.toFloat())
            addLibNumView?.text = CountFormatter.formatCount(novelInfo.favoriteCount.toFloat())
        } else {
            readNumbLayout?.visibility = View.GONE
        }
        contentView2?.setContent(novelInfo.introduce, true)
        addShelfView?.setStatus(novelInfo.isFavorite)
        bindBookInfo(novelInfo)
        // Only a markStatus of 1 shows the rating row, filled with the user's last mark.
        if (novelInfo.markStatus == 1) {
            rateView?.visibility = View.VISIBLE
            rateView?.setRateValue(novelInfo.lastMark)
        } else {
            rateView?.visibility = View.GONE
        }
    }

    override fun createPresenter(): BasePresenter {
        return BookDetailPresenter()
    }

    /**
     * Removes the first gift entry and resets the banner data. It does nothing when there is no
     * gift entry.
     */
    fun removeMeldeLor() {
        val gift = meldeLorList.firstOrNull { it.vipTitle == "type_gift" } ?: return
        meldeLorList.remove(gift)
        bannerAdapter?.setData(meldeLorList)
    }

    /**
     * 打开阅读
     */
    private fun openReader() {
        val novelInfo = novelInfo ?: return
        if (novelInfo.lastChapterIdx > 0) {
            val userConfig = AppConfig.getUserConfig()
            userConfig.recordSource(PaySource.NOVEL_DETAIL, null)
            ReadActivity.startReadActivity(
                this@BookDetailKtActivity, novelInfo.novelId, novelInfo.lastChapterIdx, novelInfo.lastReadTime.toInt(), ""
            )
            eventReport?.novelDetailRead(novelInfo.novelId)
        } else {
            presenter!!.onChapterListRequested(novelInfo.novelId)
        }
    }

    /**
     * Resets the download button for a newly shown book: the progress ring is hidden and the icon
     * shows either the done or the plain download state. totalChapterCount is left as it was.
     */
    fun updateDownloadButton(novelId: Int?) {
        downloadedCount = 0
        progressView?.visibility = View.GONE
        downloadPercentView?.visibility = View.GONE
        downloadIcon?.visibility = View.VISIBLE
        if (novelId == null || !downloadedIds.contains(novelId)) {
            downloadIcon?.setImageResource(R.drawable.bookinfo_download_48)
        } else {
            downloadIcon?.setImageResource(R.drawable.bookinfo_downloadover_48)
        }
    }

    /**
     * Handles progress from the downloader and applies it through DelayedTask. The ring moves only
     * for the shown book and only while cur ≤ total. A finished download (cur == total) of any
     * book is recorded in downloadedIds, and only the shown book gets the success toast.
     */
    override fun onDownloadChanged(novelId: Int, cur: Int, total: Int) {
        DelayedTask(0) { _, _, _ ->
            if (cur <= total && novelInfo != null && novelId == novelInfo!!.novelId) {
                updateDownloadProgress(cur, total)
                downloadedCount = cur
                totalChapterCount = total
            }
            if (cur == total) {
                downloadedIds.add(novelId)
            }
            if (novelInfo != null && novelId == novelInfo!!.novelId) {
                //下载完成并且是在当前展示的小说
                if (cur == total) {
                    ToastUtils.showText(getString(R.string.novel_download_success))
                    CacheErrorLog.log(StoragePaths.imageDir + Md5Utils.md5Half(novelId.toString()))
                }
            }
        }.post()
    }

    /**
     * Converts the counts to a whole percent, rounded down. For example, 3 of 8 gives 37, which
     * shows the ring. Only 0 and 100 show the icon instead. Before any download both counts are 0,
     * and 0 / 0.0 is NaN, which toInt turns into 0, so the plain icon appears.
     */
    private fun updateDownloadProgress(cur: Int, total: Int) {
        val progress = (cur.toDouble() / total * 100).toInt()
        if (progress == 0 || progress == 100) {
            progressView?.visibility = View.GONE
            downloadPercentView?.visibility = View.GONE
            downloadIcon?.visibility = View.VISIBLE
            if (progress == 100) {
                downloadIcon?.setImageResource(R.drawable.bookinfo_downloadover_48)
            } else {
                downloadIcon?.setImageResource(R.drawable.bookinfo_download_48)
            }
        } else {
            progressView?.visibility = View.VISIBLE
            downloadPercentView?.visibility = View.VISIBLE
            downloadIcon?.visibility = View.GONE
            progressView?.setPercentage(progress)
            downloadPercentView?.text =
                String.format(Locale.getDefault(), "%d%%", progress)
        }
    }

    /**
     * Shows the background with the error view and hides the spinner. This is the state
     * showEmptyState posts.
     */
    fun showLoadingState() {
        emptyBgView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    /**
     * Switches the in-page spinner and its background together. The error view is hidden in both
     * cases.
     */
    fun setLoadingVisible(loading: Boolean) {
        emptyBgView?.visibility = if (loading) View.VISIBLE else View.GONE
        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE
        errorView?.visibility = View.GONE
    }

    /**
     * 加载第一章
     */
    fun bindBookInfo(novelInfo: NovelInfo) {
        if (!TextUtils.isEmpty(novelInfo.firstChapterBody)) {
            detailTitleView?.text = novelInfo.firstChapterTitle
            seeFirstView?.text = novelInfo.firstChapterBody
            setLoadingVisible(false)
        } else if (!TextUtils.isEmpty(novelInfo.firstChapter)) {
            presenter!!.onDownloadRequested(novelInfo.novelId, novelInfo.firstChapter)
        }
    }

    /**
     * Returns the current page of recommendations, or null when there are none. For 14 books, page
     * 1 is items 0 to 5, page 2 is 6 to 11 and page 3 is 12 and 13. Page 4 starts at 18, which is
     * at or past 14, so it wraps to page 1. With report set, the page's ids go to the presenter.
     * Every element must be non-null, or the loop throws.
     */
    fun getRecommendPageList(report: Boolean): List<NovelInfo?>? {
        val recommendList = recommendList
        if (recommendList == null || ListUtils.isCollectionEmpty(recommendList)) return null
        var fromIndex = recommendPageSize * (recommendPage - 1)
        if (fromIndex >= recommendList.size) {
            fromIndex = 0
            recommendPage = 1
        }
        var endIndex = recommendPageSize * recommendPage
        if (endIndex > recommendList.size) {
            endIndex = recommendList.size
        }
        val resultList: List<NovelInfo?> = recommendList.subList(fromIndex, endIndex)
        val recommendIds = ArrayList<Int?>()
        for (novelInfo in resultList) {
            recommendIds.add(novelInfo!!.novelId)
        }
        if (report) {
            presenter!!.onRecommendExposed(recommendIds)
        }
        return resultList
    }

    /**
     * Runs when the screen is shown again. It restarts the banner every time. After the first call
     * it also redraws the download button from the last counts and reloads the detail, so shelf or
     * reading changes made elsewhere appear.
     */
    override fun refreshData() {
        bannerView?.startAutoPlay(3000, 300)
        if (firstLoad) {
            firstLoad = false
            return
        }
        updateDownloadProgress(downloadedCount, totalChapterCount)
        val novelInfo = novelInfo ?: return
        setLoadingVisible(true)
        presenter!!.onDetailRequested(novelInfo.novelId)
    }

    /**
     * Opens the reader at the chapter the presenter checked. Answers for another book are ignored,
     * and an unpublished or abnormal chapter only shows a toast.
     */
    override fun onChapterChecked(novelId: Int, chapterInfo: ChapterInfo) {
        val novelInfo = novelInfo ?: return
        if (novelInfo.novelId != novelId) {
            return
        }
        if (!chapterInfo.isPublished || !chapterInfo.isNormal) {
            ToastUtils.showText(getString(R.string.novel_chapter_has_been_removed))
            return
        }
        val userConfig = AppConfig.getUserConfig()
        userConfig.recordSource(PaySource.NOVEL_DETAIL, null)
        ReadActivity.startReadActivityWithInfo(
            this@BookDetailKtActivity, this.novelInfo, chapterInfo, true, ""
        )
        eventReport?.novelDetailRead(novelId)
    }

    /**
     * Receives the first chapter text, converted by LanguageHelper. It caches the text on the
     * matching list entry, so swiping back to that book shows it without a new request. The view
     * update runs through DelayedTask and only while that book is still shown. The loader is
     * hidden even when the text is empty.
     */
    override fun onIntroLoaded(novelId: Int, content: String) {
        var content = content
        content = LanguageHelper.getInstance().convertText(content)
        for (info in novelInfoList) {
            if (info.novelId == novelId) {
                info.firstChapterBody = content
                break
            }
        }
        val finalContent = content
        DelayedTask(0) { _, _, _ ->
            if (novelInfo != null && novelId == novelInfo!!.novelId) {
                novelInfo?.firstChapterBody = finalContent
                if (!TextUtils.isEmpty(finalContent)) {
                    detailTitleView?.text = novelInfo?.firstChapterTitle
                    seeFirstView?.text = finalContent
                }
                setLoadingVisible(false)
            }
        }.post()
    }

    /**
     * Output of onTitleLayout. The same name fills the page heading and the fading title bar.
     */
    override fun parseNovelTexts(name: String, isFinish: String, typeChapter: String) {
        bookNameView?.text = name
        titleView?.text = name
        bookTypeView?.text = isFinish
        chapterView?.text = typeChapter
    }

    /**
     * Shows the failure on the root views for a local launch and on the in-page views otherwise.
     * Code 404000 means the book is off the shelf: it shows a toast and no retry button.
     */
    override fun onLoadError(code: Int, message: String?) {
        if (isLocalLaunch) {
            rootLoadingView?.visibility = View.GONE
            rootErrorView?.visibility = View.VISIBLE
            downloadLayout?.visibility = View.GONE
        } else {
            emptyBgView?.visibility = View.VISIBLE
            loadingView?.visibility = View.GONE
        }
        if (code == 404000) {
            ToastUtils.showText(getString(R.string.novel_off_shelf))
            errorView?.visibility = View.GONE
        } else {
            errorView?.visibility = View.VISIBLE
        }
    }

    override fun onApiError(code: Int, message: String?) {
        ApiErrorHandler.showErrorToast(code, message)
    }

    /**
     * Keeps the record only when it is for the shown book and the same chapter as lastChapterIdx.
     * Its page index is stored in lastReadTime, which openReader passes as the resume position.
     */
    override fun onRecordLoaded(record: SimpleNovelRecordEntity?) {
        // 阅读历史
        if (record == null || novelInfo == null || novelInfo!!.novelId != record.novelId || novelInfo!!.lastChapterIdx != record.chapterIndex) {
            return
        }
        novelInfo!!.lastReadTime = record.pageIndex.toLong()
    }

    /**
     * Stores the rating only for the shown book, and only while the activity is not finishing.
     */
    override fun onRateLoaded(rate: Int, novelId: Int) {
        if (isFinishing || novelInfo == null || novelInfo!!.novelId != novelId) {
            return
        }
        novelInfo!!.lastMark = rate
        rateView?.setRateValue(rate)
    }

    /**
     * Removes downloadListener from the global event bus.
     */
    override fun unregisterEvents() {
        GlobalEventBus.unsubscribeGlobal(downloadListener)
    }

    override fun stopBanner() {
        //停止播放
        bannerView?.stopAutoPlay()
    }

    /**
     * The state change is posted through DelayedTask rather than applied inside the presenter's
     * call.
     */
    override fun showEmptyState() {
        DelayedTask(0) { _, _, _ -> showLoadingState() }.post()
    }

    /**
     * Applies a shelf change for the shown book. An add updates the shelf store, sends rank action
     * "2" and reports the source: "downloadNovel" when the add came with a download, otherwise
     * "novelDetail". A removal only updates the store. Both post global event 8 with the book, and
     * an add with autoDownload also starts the download.
     */
    override fun onShelfChanged(novelId: Int, added: Boolean, autoDownload: Boolean) {
        val novelInfo = novelInfo ?: return
        if (novelInfo.novelId != novelId) {
            return
        }
        this.novelInfo?.isFavorite = added
        if (added) {
            BookShelfManager.getInstance().addBook(this.novelInfo)
            presenter!!.onRankOperate(
                novelId.toString(), period, recommend, category, classifyId, from, "2", recommendId
            )
            presenter!!.onFavoriteClicked(
                if (autoDownload) "downloadNovel" else "novelDetail", novelId
            )
        } else {
            BookShelfManager.getInstance().removeBook(novelId)
        }
        addShelfView?.setStatus(added)

        GlobalEventBus.postGlobal(8, this.novelInfo)
        if (autoDownload) {
            ToastUtils.showText(getString(R.string.novel_add_book_start_download))
            ChapterDownloader.getInstance().downloadBook(novelId)
        }
    }

    /**
     * Marks the shown book's download for removal by the downloader.
     */
    override fun onDownloadCancel() {
        val novelInfo = novelInfo ?: return
        ChapterDownloader.getInstance().addPendingRemoval(novelInfo.novelId)
    }

    /**
     * Starts the download of the shown book when the presenter allows it. A 404 code shows the
     * off-shelf toast, whether or not a download started.
     */
    override fun onDownloadStatus(bookDetailCode: Int, message: String?, shouldDownload: Boolean) {
        if (shouldDownload) {
            ToastUtils.showText(getString(R.string.novel_downloading))
            val novelInfo = novelInfo
            if (novelInfo != null) {
                val novelId = novelInfo.novelId
                ChapterDownloader.getInstance().downloadBook(novelId)
            }
        }
        if (bookDetailCode == 404) {
            ToastUtils.showText(getString(R.string.novel_off_shelf))
        }
    }

    /**
     * Any event delivered to this observer removes the gift banner entry.
     */
    private val downloadListener = object : EventObserver {
        override fun onEvent() {
            removeMeldeLor()
        }
    }
    /**
     * All click handling. ClickListener's onSingleClick is the single entry point for every view
     * wired up in initData.
     */
    private val clickListener = object : ClickListener() {
        override fun onSingleClick(view: View?) {
            when (view?.id) {
                R.id.ivBack -> {
                    finish()
                }
                R.id.rlCatalogue -> {
                    val novelInfo = novelInfo
                    if (novelInfo != null) {
                        val dialog = BookCatalogueDialog.newInstance(this@BookDetailKtActivity, novelInfo)
                        CallbackHost.attach(dialog).show()
                        presenter!!.onDetailAction("novelCatalogue")
                    }
                }
                R.id.ll_download, R.id.tv_download -> {
                    // The book counts as downloaded when its id finished in this screen, or when
                    // the counts match and are above 0. For example, 10 of 10 counts, but 0 of 0
                    // does not.
                    val downloaded = downloadedIds.contains(novelInfo?.novelId) ||
                            downloadedCount > 0 && downloadedCount == totalChapterCount
                    presenter!!.onDownloadClicked(novelInfo, downloaded)
                }
                R.id.collect_icon -> {
                    // false is passed for the second argument, unlike the download path, which can
                    // add to the shelf with autoDownload.
                    presenter!!.onFavoriteToggled(novelInfo, false)
                }
                R.id.read -> {
                    openReader()
                    presenter!!.onDetailAction("novelDetailContinue")
                }
                R.id.tv_title_preview,
                R.id.cl_book_detail2_book_first,
                -> {
                    openReader()
                    presenter!!.onDetailAction("novelDetailFirstRead")
                }
                // Moves to the next page, which wraps to the first past the end, and reports the
                // new page as exposed.
                R.id.tv_recommend_change -> {
                    recommendPage++
                    recommendAdapter?.setNewData(getRecommendPageList(true)?.filterNotNull())
                }
                // Does nothing when the last detail had no rank.
                R.id.tv_book_rank -> {
                    rankData?.let {
                        RankActivity.start(this@BookDetailKtActivity, it)
                    }
                }
            }
        }
    }

    /**
     * Both rating gestures go to the presenter with the current book. A plain click sends a rating
     * of 0.
     */
    private val rateListener = object : BookDetailRateView.TouchRatingListener {
        override fun onRatingChanged(rating: Int) {
            presenter!!.onRatingRequested(rating, novelInfo)
        }

        override fun onRatingClick() {
            presenter!!.onRatingRequested(0, novelInfo)
        }
    }
}
