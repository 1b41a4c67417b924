/*
 * A ranking-list screen that shows a rank-type list, a horizontal row of classify filters and a
 * paged list of novels, shown either inside the home activity or on its own. Start-up values come
 * from arguments in initView through applyArguments, which only stores them until the first
 * onResume runs initData; initData picks the rank type and requests the classify catalog, and
 * refreshClassifyListData then picks a classify entry and calls loadNovels. Clicks on the
 * rank-type, classify, gender and period controls change the shared rankType, classifyId,
 * categoryId and period fields and reload page 0. The hasExplicitArgs flag says whether those
 * fields came from a caller, and loadNovels clears it after the first request.
 */
package com.pelnoren.audiobook.controller.fragment.homepage

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.RankLeftTypeAdapter
import app.home.RankTopClassifyAdapter
import base.BaseMVPFragment
import app.config.AppConfig
import app.core.RangeChecks
import app.user.ClassifyCatalog
import app.user.NovelApi
import app.user.PaySource
import app.user.RankTypeHelper
import app.user.RankTypeItem
import app.dialog.RankPeriodPopup
import app.dialog.TipPopupWindow
import app.language.LanguageHelper
import listener.ClickListener
import app.rank.RankNovelAdapter
import app.util.DensityUtils
import app.util.ListUtils
import app.util.ParcelableCompat
import app.util.ToastUtils
import com.pelnoren.audiobook.controller.activity.HomeActivity
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity
import com.pelnoren.audiobook.model.BookDetailRankData
import com.pelnoren.audiobook.model.ClassifyInfo
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.widget.CenterLayoutManager
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.mayday.readit.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import refresh.RefreshLayout

/**
 * 榜单
 */
class HomeRankFragment : BaseMVPFragment() {

    companion object {
        /**
         * Stores the whole rank data as a parcelable; initView reads it only when the three int id
         * keys are not all present.
         */
        fun newInstance(rankData : BookDetailRankData) : HomeRankFragment{
            val bundle = Bundle()
            bundle.putParcelable("arguments_rank_data", rankData)
            val fragment = HomeRankFragment().apply {
                arguments = bundle
            }
            return fragment
        }

        /**
         * 带参数创建榜单 Fragment（供外部传入 rankType、classifyId、categoryId）
         */
        fun newInstanceWithIds(
            rankType: Int?,
            classifyId: Int?,
            categoryId: Int?
        ): HomeRankFragment {
            // Each id is written only when it is non-null, but initView uses these keys only when
            // all three are present. For example, passing only rankType 3 leaves the fragment on
            // its defaults.
            val bundle = Bundle()
            if (rankType != null) {
                bundle.putInt("param_rank_type", rankType)
            }
            if (classifyId != null) {
                bundle.putInt("param_classify_id", classifyId)
            }
            if (categoryId != null) {
                bundle.putInt("param_category_id", categoryId)
            }
            return HomeRankFragment().apply {
                arguments = bundle
            }
        }
    }

    //数据
    private val rankService by lazy { NovelApi() }
    private var stateLayout: StateFrameLayout? = null
    private var rankContentState: StateFrameLayout? = null
    private var classifyRecycler : RecyclerView? = null
    private var typeRecycler : RecyclerView? = null
    private var novelRecycler : RecyclerView? = null
    private var contentLayout : ConstraintLayout? = null
    private var genderButton : ImageView? = null
    private var questionButton : ImageView? = null
    private var closeButton : ImageView? = null
    private var filterText : TextView? = null
    private var titleText : TextView? = null
    private var refreshLayout : SmartRefreshLayout? = null
    private var rankTitle: String = ""
    /**
     * The classify catalog from the last successful requestRankData. Both of its lists already
     * begin with an inserted "all" entry, and it stays null until the first load succeeds.
     */
    private var rankData : ClassifyCatalog? = null
    private var classifyId = 0
    /**
     * A value of 2 selects the second classify list and the female icon; any other value selects
     * the first list and the male icon.
     */
    private var categoryId : Int = ParcelableCompat.getSettingMode()
    /**
     * Set by applyArguments and cleared by loadNovels and the gender toggle. While true, the
     * stored classifyId, rank type and period are kept instead of being reset to the first
     * entries.
     */
    private var hasExplicitArgs = false
    /**
     * Holds the total from the latest novel page as a string and is forwarded to the book detail
     * screen.
     */
    private var lastRequestId : String? = null
    /**
     * A one-shot novel id: after the next page loads, the list scrolls to that novel if it is
     * present, and the field is then reset to 0.
     */
    private var scrollTargetId = 0
    private var rankType: Int = 0
    /**
     * Can also be changed by updateFilterLabel, which forces 2 or 0 depending on the rank type.
     */
    private var period: Int = 2  // 0-TotalList, 1-最近一个月, 2-最近一周
    private val isHomeActivity by lazy{  this.activity is HomeActivity}
    private val classifyAdapter by lazy {
        RankTopClassifyAdapter().apply {
            // Picking a classify entry scrolls the row to it, stores its id, marks it selected and
            // reloads from offset 0. updateFilterLabel runs before the reload so the request uses
            // the period it sets.
            setOnItemClickListener { baseQuickAdapter, _, position ->
                val targetLayoutManager = classifyLayoutManager
                targetLayoutManager?.smoothScrollToPosition(classifyRecycler,RecyclerView.State(),position)
                val classifyInfo = baseQuickAdapter.getItem(position) as ClassifyInfo
                classifyId= classifyInfo.classifyId
                this.setSelectedPosition(position)
                updateFilterLabel()
                loadNovels(0)
            }
        }
    }
    private var classifyLayoutManager : CenterLayoutManager? = null
    private var firstResume = true
    private val mRankTypeData by lazy { RankTypeHelper.getRankTypes() }
    private val rankTypeAdapter : RankLeftTypeAdapter by lazy {
        RankLeftTypeAdapter().apply {
            // Picking a rank type updates the explanation text for the question tip, the adapter's
            // rank type and the filter label before reloading page 0; the title changes only after
            // the request has been sent.
            setOnItemClickListener { baseQuickAdapter, _, position ->
                val rankTypeItem = baseQuickAdapter.getItem(position) as RankTypeItem
                rankTitle = getString(rankTypeItem.typeExplainResId)
                rankType = rankTypeItem.rankType
                novelAdapter.setRankType(rankType)
                updateFilterLabel()
                this.setSelectedPosition(position)
                loadNovels(0)
                titleText?.text = getString(rankTypeItem.titleResId)
            }
            setNewData(mRankTypeData)
        }
    }

    private val novelAdapter : RankNovelAdapter by lazy {
        RankNovelAdapter(requireContext(),false).apply {
            val adapter = this
            // Opening a book first sets the pay source to RANK, then passes the current period,
            // category, rank type and lastRequestId, so the detail screen gets the filters in use
            // when the item was tapped.
            setOnItemClickListener { position ->
                val novelInfo:NovelInfo? = adapter.getItem(position) as NovelInfo?
                if (novelInfo != null) {
                    val bookRankType = "$rankType"
                    val activity = activity
                    if(activity != null) {
                        AppConfig.getInstance().setPaySource(PaySource.RANK, "")
                        BookDetailKtActivity.startFromRank(
                                activity,novelInfo,
                                "$period", categoryId.toString(),bookRankType,lastRequestId,"novelRank")
                    }
                }
            }
        }
    }

    override fun getPageId(): Int {
        return 100001
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_rank
    }

    /**
     * 供外部调用，传入 rankType、classifyId、categoryId，并可选传入 period、targetId 来切换榜单并加载数据
     * @param newRankType 榜单类型
     * @param newClassifyId 分类 ID
     * @param newCategoryId 性别/分类维度
     * @param newPeriod 可选，榜单周期（0-TotalList/1-月/2-周）
     * @param newScrollTargetId 可选，列表加载后滚动到此 novelId
     */
    fun applyArguments(
        newRankType: Int,
        newClassifyId: Int,
        newCategoryId: Int,
        newPeriod: Int? = null,
        newScrollTargetId: Int? = null
    ) {
        // Sets the flag first so that the later selection and filter steps keep these values
        // instead of falling back to the first entries.
        hasExplicitArgs = true
        rankType = newRankType
        classifyId = newClassifyId
        categoryId = newCategoryId
        if (newScrollTargetId != null) {
            scrollTargetId = newScrollTargetId
        }
        if (newPeriod != null) {
            period = newPeriod
        }
        novelAdapter.setRankType(rankType)
        // Before the first onResume the views are not yet wired to data; initData later applies
        // the stored values, so nothing is refreshed here.
        if (firstResume) {
            return
        }
        updateGenderIconState()
        updateRankTypeSelection()
        updateFilterLabel()
        // If the catalog is already loaded, only the classify list is rebuilt and novels are
        // reloaded; otherwise the whole catalog is requested again.
        if (rankData != null) {
            refreshClassifyListData()
        } else {
            requestRankData()
        }
    }

    override fun initView() {
        stateLayout = findView(R.id.state_layout) as StateFrameLayout?
        rankContentState = findView(R.id.state_rank_content) as StateFrameLayout?
        classifyRecycler = findView(R.id.rv_classify) as RecyclerView?
        typeRecycler = findView(R.id.rv_type) as RecyclerView?
        novelRecycler = findView(R.id.pull_to_refresh_content) as RecyclerView?
        filterText = findView(R.id.filter_tv2) as TextView?
        titleText = findView(R.id.tv_rank_title) as TextView?
        contentLayout = findView(R.id.cl_content) as ConstraintLayout?
        genderButton = findView(R.id.iv_change_gender) as ImageView?
        refreshLayout = findView(R.id.refresh_layout) as SmartRefreshLayout?
        questionButton = findView(R.id.iv_question) as ImageView?
        closeButton = findView(R.id.iv_close) as ImageView?
        arguments?.let { args ->
            val argRankType = args.getInt("param_rank_type", -1)
            // -1 marks a missing key, so an id that is really -1 cannot be passed this way.
            val argClassifyId = args.getInt("param_classify_id", -1)
            val argCategoryId = args.getInt("param_category_id", -1)
            if (argRankType != -1 && argClassifyId != -1 && argCategoryId != -1) {
                applyArguments(argRankType, argClassifyId, argCategoryId)
            } else {
                // Fallback path: the rank type is converted with toRankApiType, the period goes
                // through getPeriodIndex, and the data's totalCount is passed as the scroll target
                // id.
                ParcelableCompat.getParcelable(args, "arguments_rank_data", BookDetailRankData::class.java as Class<BookDetailRankData?>)?.let { rankData ->
                        val rankApiType = RankTypeHelper.toRankApiType(rankData.rankType)
                        applyArguments(
                            rankApiType,
                            rankData.classifyId,
                            rankData.category,
                            RankTypeHelper.getPeriodIndex(rankData.period),
                            rankData.totalCount
                        )
                }
            }
        }

        classifyRecycler?.let { classifyRecycler ->
            classifyLayoutManager = CenterLayoutManager(classifyRecycler.context,RecyclerView.HORIZONTAL,false)
            classifyRecycler.layoutManager = classifyLayoutManager
            classifyRecycler.adapter = classifyAdapter
        }

        novelRecycler?.let { novelRecycler ->
            novelRecycler.layoutManager = LinearLayoutManager(novelRecycler.context)
            novelRecycler.addItemDecoration(RankItemDecoration())
            novelRecycler.adapter = novelAdapter
            // On every scroll, reports to the parent fragment manager whether the list has
            // scrolled more than 8 pixels from the top, under the result key "key_scroll".
            novelRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val scrollY = recyclerView.computeVerticalScrollOffset()
                    parentFragmentManager.setFragmentResult("key_scroll",
                        bundleOf("bundle_show_search" to (scrollY > 8)))
                }
            })
        }

        genderButton?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                // Switches between 1 and 2; any other starting value, such as 0 from the settings
                // mode, becomes 1.
                categoryId = if(categoryId == 1) 2 else 1
                updateGenderIconState()
                // Clearing the flag makes refreshClassifyListData select the first entry of the
                // newly chosen list instead of looking up the old classifyId.
                hasExplicitArgs = false
                refreshClassifyListData()
            }
        })

        questionButton?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                if(isActivityAlive(activity)) {
                    activity?.let { activity ->
                        val tipPopupWindow = TipPopupWindow(activity)
                        tipPopupWindow.showTip(titleText, rankTitle)
                    }
                }
            }
        })

        filterText?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                if(isActivityAlive(activity)) {
                    activity?.let { activity ->
                        val rankPeriodPopup =
                            RankPeriodPopup(activity, period, PeriodSelectListener(this@HomeRankFragment))
                        filterText?.let { filter -> rankPeriodPopup.showAt(filter) }
                    }
                }
            }
        })

        // A pull-to-refresh asks for the next page, using the current item count as the offset; it
        // does not reload from the start.
        refreshLayout?.setOnRefreshListener { refreshLayout->onRefresh(refreshLayout) }
        stateLayout?.setOnRetryListener { onRetry() }
        rankContentState?.setOnRetryListener { onRetryNovels() }
        closeButton?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                activity?.finish()
            }
        })
        // Inside the home activity the close button is hidden, and the classify row is 64dp tall
        // and anchored to the parent start (0 is the parent id, -1 unset). On its own screen the
        // row is 44dp tall and placed after the rank-type list.
        closeButton?.visibility = if(isHomeActivity) View.GONE else View.VISIBLE
        classifyRecycler?.let { classifyRecycler ->
            val layoutParams = classifyRecycler.layoutParams as ConstraintLayout.LayoutParams
            if(isHomeActivity){
                layoutParams.height = DensityUtils.dp2px(64f)
                layoutParams.startToStart = 0
                layoutParams.startToEnd = -1
            }else{
                layoutParams.height = DensityUtils.dp2px(44f)
                layoutParams.startToStart = -1
                layoutParams.startToEnd = R.id.rv_type
            }
            classifyRecycler.layoutParams = layoutParams
        }
        // In the home activity, bottom padding equal to the tab height keeps the novel list clear
        // of the tab bar; otherwise no padding is added.
        val tabHeight  = if(isHomeActivity) activity?.resources?.getDimensionPixelOffset(R.dimen.home_tab_height)?:0 else 0
        rankContentState?.setPadding(0,0,0,tabHeight)
        stateLayout?.let { jellyWidget ->
            val grayId = if(isHomeActivity) R.drawable.shape_solid_white_to_1c1c27_stroke_none_top_radius_25dp else R.color.color_white_to_1c1c27
            jellyWidget.setBackgroundResource(grayId)
           jellyWidget.layoutParams =  (jellyWidget.layoutParams as FrameLayout.LayoutParams)
                   .apply {
                       topMargin = if(isHomeActivity) DensityUtils.dp2px(20f) else 0
                   }
            // Outside the home activity the screen has no top margin, so padding equal to the
            // status bar height keeps the content below the status bar.
            val offset = if(isHomeActivity) 0 else getStatusBarHeight()
            jellyWidget.setPadding(0,offset,0, 0)
        }
    }

    fun initData() {
        // Runs once, from the first onResume. It either selects the rank type passed in by
        // arguments or falls back to the first entry of mRankTypeData, then requests the catalog,
        // which leads on to the first novel load.
        updateGenderIconState()
        typeRecycler?.let { typeRecycler ->
            typeRecycler.layoutManager = LinearLayoutManager(typeRecycler.context)
            typeRecycler.adapter = rankTypeAdapter
            if (hasExplicitArgs) {
                updateRankTypeSelection()
            } else {
                val initRankTypeItem = mRankTypeData[0]
                titleText?.text = getString(initRankTypeItem.titleResId)
                rankType = initRankTypeItem.rankType
                novelAdapter.setRankType(rankType)
                rankTitle = getString(initRankTypeItem.typeExplainResId)
            }
        }
        updateFilterLabel()
        requestRankData()
    }

    override fun onResume() {
        super.onResume()
        // The flag makes initData run only on the first resume, and applyArguments uses it to tell
        // whether it was called before that point.
        if (firstResume) {
            firstResume = false
            initData()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current selection in the outgoing state bundle under the same keys that
        // newInstanceWithIds writes.
        outState.putInt("param_rank_type", rankType)
        outState.putInt("param_category_id", categoryId)
        outState.putInt("param_classify_id", classifyId)
    }

    /**
     * 根据当前 rankType 更新 filterText 的显示和 period
     */
    private fun updateFilterLabel() {
        // The filter is shown unless the rank type is 4, and for rank type 0 only when the config
        // enables rank periods. When hidden, period is forced to 0. When shown, a caller's period
        // is kept only while hasExplicitArgs is set outside the home activity; otherwise it is
        // reset to 2, the weekly list.
        if ((AppConfig.getInstance().isRankPeriodEnabled() || rankType != 0)
            && 4 != rankType
        ) {
            filterText?.visibility = View.VISIBLE
            if (!hasExplicitArgs || isHomeActivity) {
                period = 2
                filterText?.text = getString(R.string.rank_week_list)
            } else {
                filterText?.text = getPeriodName(period)
            }
        } else {
            filterText?.visibility = View.GONE
            period = 0
        }
    }

    private fun requestRankData(){
        // Fetches the classify catalog. On failure the whole page shows the failed state, and its
        // retry comes back here.
        stateLayout?.setState(StateFrameLayout.STATE_LOADING)
        activity?.let {activity->
            rankService.getClassifyList(activity,object : NovelApi.ClassifyCallback {
                override fun onError(code: Int, message: String?) {
                    stateLayout?.setState(StateFrameLayout.STATE_FAILED)
                }

                override fun onLoaded(rankCatalog: ClassifyCatalog?) {
                    rankData = rankCatalog
                    this@HomeRankFragment.activity?.let { activity->
                        if (rankData != null) {
                            stateLayout?.setState(StateFrameLayout.STATE_CONTENT)
                            contentLayout?.visibility = View.VISIBLE

                            // An "all" filter is put at index 0 of each non-empty list. Because a
                            // new catalog object is stored on every successful load, retries do
                            // not stack these entries.
                            if (!ListUtils.isEmpty(rankCatalog?.firstClassifies)) {
                                val allFilter = ClassifyInfo.createAllFilter(activity)
                                rankCatalog?.firstClassifies?.add(0,allFilter)
                            }

                            if (!ListUtils.isEmpty(rankCatalog?.secondClassifies)) {
                                val allFilter = ClassifyInfo.createAllFilter(activity)
                                rankCatalog?.secondClassifies?.add(0,allFilter)
                            }
                            refreshClassifyListData()
                        }
                    }
                }
            })
        }
    }

    /**
     * Offset 0 clears the list and shows the loading state; a larger offset keeps the current
     * items so the response can be appended.
     */
    private fun loadNovels(offset : Int){
        if(offset == 0){
            rankContentState?.setState(StateFrameLayout.STATE_LOADING)
            novelAdapter.clear()
        }
        // Cleared as soon as a request is sent, so later classify or rank-type switches reset the
        // period and classify choice to their defaults.
        hasExplicitArgs = false
        activity?.let { activity->
            rankService.getRankList(activity,offset, categoryId,classifyId, period,rankType,
                    null,0,object :NovelApi.RankCallback{
                    override fun onError(rank: Int, msg: String?, i: Int) {
                        refreshLayout?.finishRefresh()
                        // While items are already shown, errors appear only as a toast: the
                        // network-timeout text when RangeChecks.isValidIndex accepts the code,
                        // otherwise the server message if it is not empty. With an empty list, the
                        // content area shows the failed state and its retry reloads page 0.
                        if(novelAdapter.itemCount > 0){
                            if(RangeChecks.isValidIndex(rank)){
                                ToastUtils.showToast(R.string.network_timeout)
                            }else if(!TextUtils.isEmpty(msg)){
                                ToastUtils.showText(msg)
                            }
                        }else{
                            rankContentState?.setState(StateFrameLayout.STATE_FAILED)
                        }
                    }

                override fun onLoaded(
                    offset: Int,
                    total: Int,
                    page_count: Int,
                    page: Int,
                    novelInfoList: MutableList<NovelInfo>?,
                    desc: String,
                    num: Int
                ) {
                    rankTitle= LanguageHelper.getInstance().convertText(desc)
                    refreshLayout?.finishRefresh()
                    if(rankContentState == null || rankContentState?.getCurrentState() != 4){
                        rankContentState?.setState(StateFrameLayout.STATE_CONTENT)
                    }
                    // Uses the offset reported back by the callback: if it is above 0 the page is
                    // appended, otherwise the list is replaced.
                    if(offset > 0) {
                        novelAdapter.addData(novelInfoList.orEmpty())
                    } else {
                        novelAdapter.setNewData(novelInfoList)
                    }

                    //跳转时指定跳转位置
                    if(scrollTargetId>0) {
                        // findPositionById returns -1 when the novel is not in the loaded page,
                        // and in that case no scroll happens.
                        val index= novelAdapter.findPositionById(scrollTargetId)
                        if(index>-1){
                            novelRecycler?.scrollToPosition(index)
                        }
                    }
                    // Reset even when the target was not found, so later pages never jump.
                    scrollTargetId=0

                    //记录最新的一次请求ID
                    lastRequestId="$total"

                    // The final state depends only on whether the adapter holds any items, so an
                    // empty first page shows the empty state.
                    if (novelAdapter.itemCount > 0) {
                        rankContentState?.setState(StateFrameLayout.STATE_CONTENT)
                    } else {
                        rankContentState?.setState(StateFrameLayout.STATE_EMPTY)
                    }
                }
            })
        }
    }

    /**
     * 根据加载回来的数据刷新分类数据
     */
    private fun refreshClassifyListData() {
        // Does nothing until the catalog has loaded. categoryId 2 shows the second list; any other
        // value shows the first.
        rankData?.let { rankData ->
            if (categoryId == 2) {
                classifyAdapter.setNewData(rankData.secondClassifies)
            }else{
                classifyAdapter.setNewData(rankData.firstClassifies)
            }
            if (classifyAdapter.itemCount > 0) {
                if (hasExplicitArgs) {
                    // If the passed classifyId is not in the list, the selection stays as it was,
                    // but the request still uses that id.
                    val selIndex = classifyAdapter.data.indexOfFirst {(it as ClassifyInfo?)?.classifyId == classifyId }
                    if (selIndex > -1) {
                        classifyAdapter.setSelectedPosition(selIndex)
                        classifyLayoutManager?.smoothScrollToPosition(classifyRecycler,RecyclerView.State(),selIndex)
                    }
                }else{
                    // Index 0 is the inserted "all" entry, so by default the ranking covers every
                    // classify.
                    classifyAdapter.setSelectedPosition(0)
                    classifyId = (classifyAdapter.getItem(0) as ClassifyInfo).classifyId
                    classifyRecycler?.scrollToPosition(0)
                }
                loadNovels(0)
            } else {
                // An empty list for the current category is shown as a page failure, and no novels
                // are requested.
                stateLayout?.setState(StateFrameLayout.STATE_FAILED)
            }
        }
    }

    private fun updateRankTypeSelection() {
        // If the stored rank type is not among the known types, the selection, title and tip text
        // are left unchanged.
        val rankTypeIndex = mRankTypeData.indexOfFirst { it.rankType == rankType }
        if (rankTypeIndex > -1) {
            rankTypeAdapter.setSelectedPosition(rankTypeIndex)
            rankTitle = getString(mRankTypeData[rankTypeIndex].typeExplainResId)
            titleText?.text = getString(mRankTypeData[rankTypeIndex].titleResId)
        }
    }
    
    private fun updateGenderIconState(){
        // Only 2 shows the female icon, to match the list choice in refreshClassifyListData.
        if(2 == categoryId) {genderButton?.setImageResource(R.drawable.public_gender_female_54)
        }else{ genderButton?.setImageResource(R.drawable.public_gender_male_54) }
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // For example, with 20 items already loaded this requests offset 20.
        loadNovels(novelAdapter.itemCount)
    }

    private fun onRetry() {
        requestRankData()
    }

    private fun onRetryNovels(){ loadNovels(0) }

    private fun getPeriodName(periodVal: Int): String {
        // Any value other than 0 or 1, including 2, is labelled as the weekly list.
        return when (periodVal) {
            1 -> getString(R.string.rank_month_list)
            0 -> getString(R.string.classify_filter_all_rank)
            else -> getString(R.string.rank_week_list)
        }
    }

    private class RankItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item gets 15dp left and right insets, and only the first item also gets 15dp
            // at the top.
            val pos = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            val offset = DensityUtils.dp2px(15f)
            if(pos == 0){
                outRect.top = offset
                outRect.left = offset
                outRect.right = offset
            }else{ outRect.left = offset; outRect.right = offset }
        }
    }

    private inner class PeriodSelectListener(private val fragment: HomeRankFragment) :
            (Int, String) -> Unit {
        /**
         * The name passed by the popup is ignored; the label is rebuilt from the index, and the
         * list reloads from offset 0 with the new period.
         */
        override fun invoke(period: Int, periodName: String) {
            filterText?.text = fragment.getPeriodName(period)
            fragment.period = period
            fragment.loadNovels(0)
        }
    }

    class BookDetailRankFragmentFactory(private val rankData: BookDetailRankData) : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
            // Returns a rank fragment built from the stored data for whatever class name is
            // requested.
            return newInstance(rankData)
        }
    }
}
