/*
 * Shows the reward centre as a dialog fragment: it loads the task page, sorts its tasks into a
 * daily list, a new-user list and an invite card, and builds the two lists into contentLayout the
 * first time they are needed. A Google rewarded ad serves the "watchAdvertisement" task. The path
 * is loadRewardedAd → showRewardedAd → AdShowCallback → fetchRewardAd, and that last step starts a
 * cooldown countdown and saves its end time in the user config. A Unity ad serves the check-in
 * view. That path is loadUnityAd → UnityShowListener → requestUnityAdReward, which then reloads
 * the page. Both ad paths need loadUserInfo to have filled adUnitId and the Unity ids first.
 * pendingTask, watchAdIndex and adShowing are shared by these paths, and the host activity is told
 * about claims through HostCallback.
 */
package com.pelnoren.audiobook.controller.fragment.homepage

import app.home.RewardTaskAdapter
import app.filecache2.AdWatchCallbackBase
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import app.dialog2.BaseDialogFragment
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.pelnoren.audiobook.app.analysis.EventManager
import com.pelnoren.audiobook.app.analysis.IEventReport
import com.pelnoren.audiobook.controller.activity.HomeActivity
import com.pelnoren.audiobook.controller.activity.RewardActivity
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity
import com.pelnoren.audiobook.widget.DailyCheckInView
import com.pelnoren.audiobook.widget.StateFrameLayout
import com.pelnoren.audiobook.widget.reward.RewardInviteView
import com.pelnoren.audiobook.widget.reward.RewardListView
import com.mayday.readit.R
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import app.config.AppConfig
import app.user.CouponInfo
import app.user.CheckinInfo
import app.user.EventReporter
import app.user.NovelApi
import app.user.PageType
import app.user.PaySource
import app.user.PlayQuotaInfo
import app.user.PlayRewardConfig
import app.user.TaskApi
import app.user.TaskCenterInfo
import app.dialog.RewardCheckResultDialog
import app.dialog.RuleDialog
import app.core.AppConfig as AppEnv
import com.google.android.gms.ads.LoadAdError
import app.meldelor.CallbackHost
import listener.ClickListener
import org.json.JSONException
import org.json.JSONObject
import party.analytics.android.sdk.annotation.TrackTitle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd as AdLoadedInfo
import task.DelayedTask
import statusbar.StatusBarUtils
import app.util.ApiErrorHandler
import app.util.AppLogger
import app.util.DensityUtils
import app.util.DeviceUtil
import app.util.NotificationPermissionUtils
import app.util.TimeUtils
import app.util.ToastUtils

/**
 * 首页福利 Tab 弹窗
 */
@TrackTitle(title = "首页-福利")
class HomeRewardFragment : BaseDialogFragment() {

    /** 福利相关接口 */
    private val rewardApi: NovelApi by lazy { NovelApi() }

    /** 任务相关接口 */
    private val taskRepository: TaskApi by lazy { TaskApi() }
    /**
     * Shown only when the host is HomeActivity; onViewCreated pushes it below the status bar by
     * adding the status bar height to its top margin.
     */
    private var titleView: TextView? = null
    private var backgroundImage: ImageView? = null
    /**
     * Crossfaded by onScrollChanged with the same 0..1 scroll ratio that fades backgroundImage.
     */
    private var bonusBackground: ImageFilterView? = null
    /**
     * Its alpha rises from 0 to 1 as the content scrolls through the first 160dp.
     */
    private var topTitleBackground: View? = null

    /**
     * Drives the background fades through its scroll listener and gives the width and screen
     * position used to place the check-in view.
     */
    private var scrollView: NestedScrollView? = null

    /** UI 控件 */
    private var backTitle: TextView? = null
    /**
     * Created on the first successful page load and reused after that through setListData;
     * watchAdIndex is a position inside this list.
     */
    var dailyMissionList: RewardListView? = null
    /**
     * Created only once a page load returns at least one "notificationEnable" task, so it stays
     * null until then.
     */
    var newUserList: RewardListView? = null
    /**
     * New task lists are always inserted just before its last child.
     */
    private var contentLayout: LinearLayout? = null
    /**
     * The "watchAdvertisement" task from the latest page; its progress holds the remaining
     * cooldown in seconds. loadRewardInfo clears it before each request, so countdown ticks
     * arriving before the response find null and do nothing.
     */
    private var pendingTask: TaskCenterInfo.DailyTask? = null

    /** 奖励数量 */
    private var rewardNumView: TextView? = null

    /** 加载中 */
    private var loadingView: View? = null

    /** 签到布局 */
    private var checkInView: DailyCheckInView? = null

    /** 邀请 */
    private var inviteView: RewardInviteView? = null

    /** 页面返回数据 */
    private var rewardInfo: TaskCenterInfo? = null
    /**
     * The retry action reloads the page; a failed first load puts it into STATE_FAILED.
     */
    var retryOrLoadingLayout: StateFrameLayout? = null
    /**
     * Made visible on each successful load, and hidden only when a load fails before any page data
     * exists.
     */
    private var rightInfoLayout: Group? = null

    /**
     * Set by loadRewardInfo to the ad task's index in the daily list, and by a click on the ad
     * task to the adapter position.
     */
    var watchAdIndex = 0
    private var ivQuestion: ImageView? = null

    /** Host Activity 回调 */
    private var hostCallback: HostCallback? = null

    /**
     * One request object is reused for every rewarded ad load, with a 10 second HTTP timeout.
     */
    private val adRequest: AdRequest by lazy {
        AdRequest.Builder()
            .setHttpTimeoutMillis(10000)
            .build()
    }

    //广告倒计时
    var adCountDownTimer: CountDownTimer? = null
    /**
     * Built once, on first access, with the adUnitId of that moment; a later change to adUnitId
     * does not reach this callback.
     */
    val adShowCallback by lazy { AdShowCallback(this, adUnitId) }
    /**
     * Set when an ad loads; cleared when the load fails or after the user earns the reward.
     */
    private var rewardedAd: AdLoadedInfo? = null
    /** 是否正在播放广告 */
    private var adShowing = false
    /**
     * Filled by loadUserInfo from the app config; while it is null, loadRewardedAd only shows the
     * "no ads" toast.
     */
    private var adUnitId: String? = null
    /**
     * Created on demand and cached by getEventReport.
     */
    private var eventReport: IEventReport? = null
    /**
     * The time of the last accepted loadRewardInfo call. For example, an onHiddenChanged reload
     * 400 ms after an onResume reload is dropped.
     */
    private var lastClickTime: Long = 0
    /**
     * Makes the first onResume load the page and user info without the isAdded/isResumed check
     * used on later resumes.
     */
    private var firstRefresh = true
    /**
     * Holds a reference to this fragment so check-in events can reach its private members.
     */
    private val checkInCallback by lazy { CheckInCallback(this) }
    /**
     * Set when a Unity ad starts showing. The next onResume then skips the page reload, because
     * requestUnityAdReward reloads the page itself once the reward call returns; onResume clears
     * the flag.
     */
    private var returnFromWatch = false
    /**
     * A single handler shared by every RewardListView this fragment creates.
     */
    private val taskClickListener by lazy { TaskItemClickHandler(this) }

    /**
     * The baseline for the durations reported for Unity init, load and show failure.
     */
    private var adLoadStartTime: Long = 0
    /**
     * This and unityPlacementId start empty, so isNullOrBlank treats them as missing until
     * loadUserInfo copies them from the config.
     */
    private var unityGameId: String? = ""
    private var unityPlacementId: String? = ""

    /**
     * Decides in onViewCreated which title is shown and whether the dismiss listener is installed.
     */
    private var isHomeHost: Boolean = true

    /**
     * Uses the class name as the tag.
     */
    override fun getFragmentTag(): String {
        return javaClass.getName()
    }

    override fun getStyleResId(): Int {
        return 1
    }

    override fun getThemeResId(): Int {
        return R.style.CustomDialogFragmentWithAnim
    }

    /**
     * attachToRoot is false, so the inflated layout root is returned without being added to
     * container.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_home_reward, container, false)
    }

    /**
     * Binds the views, adjusts the layout to the host, and wires the listeners; the page itself is
     * first requested from onResume, not here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppConfig.appConfig().initConfig()

        // Light status bar icons are requested only when the system is not in night mode.
        applyStatusBarStyle()
        titleView = view.findViewById<TextView>(R.id.tv_title)
        backgroundImage = view.findViewById(R.id.iv_bg)
        bonusBackground = view.findViewById(R.id.ifv_bg_bouns)
        topTitleBackground = view.findViewById(R.id.view_bg_top_title)

        scrollView = view.findViewById(R.id.nested_scrollView)
        ivQuestion = view.findViewById(R.id.iv_question)
        backTitle = view.findViewById(R.id.tv_back_title)
        contentLayout = view.findViewById(R.id.ll_content)
        rewardNumView = view.findViewById(R.id.tv_reward_num)
        checkInView = view.findViewById(R.id.daily_check_in_view)
        inviteView = view.findViewById(R.id.reward_invite_view)
        retryOrLoadingLayout = view.findViewById(R.id.state_frame_layout)
        rightInfoLayout = view.findViewById(R.id.group_right_info)
        loadingView = view.findViewById(R.id.loading_view)


        /*解决沉浸式问题*/
        titleView?.let {
            // Adds the status bar height to the title's top margin, so under an immersive window
            // the title sits below the status bar instead of under it.
            val params: ConstraintLayout.LayoutParams =
                it.getLayoutParams() as ConstraintLayout.LayoutParams
            params.topMargin += StatusBarUtils.getStatusBarHeight(requireContext())
            it.layoutParams = params
        }

        // All three views share clickListener, which dispatches on the view id.
        ivQuestion?.setOnClickListener(clickListener)
        backTitle?.setOnClickListener(clickListener)
        loadingView?.setOnClickListener(clickListener)
        checkInView?.setCheckInCallBack(checkInCallback)
        // In HomeActivity the plain title is shown. In any other host the back title is shown, and
        // dismissing the dialog stops the countdown and the check-in animation.
        isHomeHost = (activity is HomeActivity)
        if (isHomeHost) {
            titleView?.visibility = View.VISIBLE
            backTitle?.visibility = View.GONE
        } else {
            titleView?.visibility = View.INVISIBLE
            backTitle?.visibility = View.VISIBLE
            dialog?.setOnDismissListener {
                onDialogDismiss(it)
            }
        }
        // Retry goes through the same 1 second throttle as every other reload.
        retryOrLoadingLayout?.setOnRetryListener {
            loadRewardInfo()
        }
        // The scroll distance in pixels over which the header fully fades, for example 480 px at a
        // density of 3.
        val dp = DensityUtils.dp2px(160f)
        scrollView?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            onScrollChanged(dp, scrollY)
        })
        // Posted so the scroll view has been laid out and its real width and screen position are
        // known.
        scrollView?.post {
            onScrollLayoutReady()
        }

    }

    /**
     * A touch outside cancels the dialog. Back dismisses it and returns true, so the key is
     * consumed here instead of reaching the default handling.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true
                }
                return false;
            }
        })
        super.onDialogCreated(dialog)
    }

    /**
     * The first resume loads the page and settings. Later resumes do the same while the fragment
     * is added and resumed, except that the page reload is skipped right after a Unity ad. The
     * block that follows then restores the ad task's cooldown from the saved end time.
     */
    override fun onResume() {
        super.onResume()
        AppLogger.logDebug("log_reward", "onresume")
        if (firstRefresh) {
            loadRewardInfo()
            loadUserInfo()
        } else if (isAdded && isResumed) {
            if (!returnFromWatch) {
                loadRewardInfo()
            }
            loadUserInfo()
        }
        AppConfig.userConfig().currentPage = PageType.HOME_REWARD
        firstRefresh = false
        returnFromWatch = false
        val task = pendingTask
        // Runs only for an unfinished ad task with plays left. loadRewardInfo clears pendingTask
        // before its request, so this mostly acts when that reload was skipped or throttled.
        if (task != null && task.doneStatus != 1 && task.completedTimes < task.timesLimit) {
            //当前的任务没完成

            val endTime: Long = AppConfig.userConfig().adCdEndTime
            // Example: a saved end of 1000 and a server time of 970 give progress 30 and a new 30
            // second countdown. A past or zero end resets the item to 0, so the task can be tapped
            // again.
            if (endTime > 0 && endTime > TimeUtils.getServerTimeSeconds()) {
                task.progress = (endTime - TimeUtils.getServerTimeSeconds()).toInt()
                startCountDown(task.progress)
            } else {
                task.progress = 0
                dailyMissionList?.refreshItem(watchAdIndex, 0)
            }
        }
    }

    /**
     * Only stops the timer and the animation; the remaining cooldown is not lost, because onResume
     * recomputes it from the saved end time.
     */
    override fun onPause() {
        super.onPause()
        AppLogger.logDebug("log_reward", "onPause")
        adCountDownTimer?.cancel()
        checkInView?.stopAnimation()
    }

    /**
     * When hidden, the timer and the animation stop. When shown again, the page type is marked and
     * both the page and the settings reload.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val isVisible = !hidden
        if (!isVisible) {
            adCountDownTimer?.cancel()
            checkInView?.stopAnimation()
        } else {
            AppConfig.userConfig().currentPage = PageType.HOME_REWARD
            loadRewardInfo()
            loadUserInfo()
        }

    }

    /**
     * 播放视频的广告回调
     */
    class AdShowCallback(private val mReward: HomeRewardFragment, adUnitId: String?) :
        AdWatchCallbackBase(adUnitId) {
        /**
         * Hides the loading overlay in every case. Only when the reward was earned does it ask the
         * server for the reward, drop the used ad and report the completed play.
         */
        override fun onWatchFinished(userEarnedReward: Boolean, quota: Long) {
            mReward.hideLoading()
            if (userEarnedReward) {
                mReward.fetchRewardAd()
                mReward.rewardedAd = null
                val report: IEventReport? = mReward.getEventReport()
                report?.adPlayDone()
            }
        }

    }


    /**
     * 调用接口获取广告奖励
     */
    private fun fetchRewardAd() {
        // With no context, no reward request is made.
        val hostCtx = context ?: return
        rewardApi.watchThirdAd(hostCtx, 0, 0, false, object : NovelApi.ThirdAdCallback {
            // Copies the server quota onto the ad task: progress takes the cooldown, and
            // doneStatus becomes 1 once plays reach the maximum. Example: 2 of 3 plays with a 60 s
            // cooldown starts a 60 s countdown, while 3 of 3 marks the task done and starts none.
            override fun onLoaded(remainingCount: Int, quotaInfo: PlayQuotaInfo) {
                ToastUtils.showToast(R.string.ad_reward_provide)
                hostCallback?.onRewardGranted(quotaInfo.getPlayTimes(), quotaInfo.getMaxPlayTimes())
                val current = pendingTask
                if (current != null) {
                    current.progress = quotaInfo.getCdTime()
                    current.completedTimes = quotaInfo.getPlayTimes()
                    current.timesLimit = quotaInfo.getMaxPlayTimes()
                    current.doneStatus =
                        if (quotaInfo.getPlayTimes() >= quotaInfo.getMaxPlayTimes()) 1 else 0
                    dailyMissionList?.refreshItem(watchAdIndex)
                }
                if (quotaInfo.getCdTime() > 0 && quotaInfo.getPlayTimes() < quotaInfo.getMaxPlayTimes()) {
                    startCountDown(quotaInfo.getCdTime())
                    // Saving the absolute end time lets onResume and loadRewardInfo rebuild the
                    // remaining seconds after a pause or a reload.
                    AppConfig.userConfig()
                        .setAdCdEndTime((TimeUtils.getServerTimeSeconds() + quotaInfo.getCdTime()))
                }
            }

            // Errors only go to the shared handler; the task item keeps its previous state.
            override fun onError(errorCode: Int, message: String, statusCode: Int) {
                ApiErrorHandler.handleError(errorCode, message)
            }
        })
    }

    /**
     * 点击事件
     */
    private val clickListener = object : ClickListener() {
        // The back title finishes the host activity. The question icon opens the rule dialog only
        // once page data exists. A tap on the loading overlay only hides it, and an ad load in
        // flight still completes and may show.
        override fun onViewClick(v: View?) {
            when (v?.id) {
                R.id.tv_back_title -> activity?.finish()
                R.id.iv_question -> rewardInfo?.let { data ->
                    CallbackHost.attach(
                        RuleDialog.newInstance(
                            activity,
                            data.getRuleTitle(),
                            data.getRuleText()
                        )
                    ).show()
                }

                R.id.loading_view -> hideLoading()
            }
        }
    }

    /**
     * Does nothing when the dialog, its window or the window's context is missing.
     */
    private fun applyStatusBarStyle() {
        val dialog = dialog
        val window = dialog?.window
        if (window != null) {
            val ctx = window.context
            if (ctx != null) {
                StatusBarUtils.setLightStatusBar(window, !DeviceUtil.isSystemNightMode(ctx))
            }
        }
    }

    /**
     * The scroll offset is capped at maxHeight and turned into a 0..1 ratio. Example: maxHeight
     * 480 and scrollY 240 give 0.5, so the top bar is at half alpha, the background at half alpha
     * and the crossfade at half. Any scrollY of 480 or more gives 1.
     */
    private fun onScrollChanged(maxHeight: Int, scrollY: Int) {
        AppLogger.logDebug("log_scroll", "scrollY---->" + scrollY)
        val scrollRatio = (Math.min(
            maxHeight,
            scrollY
        ) / maxHeight.toFloat()
                )

        //滚动决定背景变化和顶栏背景变化
        topTitleBackground?.alpha = scrollRatio
        backgroundImage?.alpha = 1 - scrollRatio
        // ImageFilterView blends from its main image toward its alternative image as the value
        // goes from 0 to 1.
        bonusBackground?.setCrossfade(scrollRatio);

    }

    /**
     * scrollview尺寸准备有，根据真实尺寸摆放签到位置，实现滚动
     */
    private fun onScrollLayoutReady() {
        // Runs once, from the post in onViewCreated, so later size changes do not move the
        // check-in view.
        val view = scrollView ?: return
        val location = IntArray(2)
        //每天签到图的一般高度
        var checkInHeight = view.width.toFloat() * 40 / 108
        // location[1] receives the scroll view's top edge in screen pixels.
        view.getLocationOnScreen(location)
        val checkInInnerView = checkInView ?: return
        val params = checkInInnerView.layoutParams as LinearLayout.LayoutParams
        // The top margin is the check-in image height (width × 40 / 108) minus the scroll view's
        // screen top. Example: a width of 1080 gives 400, and a top of 100 gives a margin of 300.
        params.topMargin = (checkInHeight - location[1]).toInt()
        checkInInnerView.layoutParams = params
    }

    /**
     * Reloads the whole task page, ignoring calls less than 1000 ms after the last accepted one.
     * When the state layout is in state 2, it is switched to loading first.
     */
    private fun loadRewardInfo() {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < 1000) {
            return
        }
        lastClickTime = now
        if (retryOrLoadingLayout?.currentState == 2) {
            retryOrLoadingLayout?.setState(StateFrameLayout.STATE_LOADING)
        }
        // lastClickTime is already updated at this point, so a call with no context still blocks
        // reloads for the next second.
        val hostContext = context ?: return
        // Cleared so no timer or callback keeps updating the ad task from the previous page; the
        // response sets it again.
        pendingTask = null
        taskRepository.fetchRewardPage(
            hostContext,
            { resultData ->
                retryOrLoadingLayout?.setState(StateFrameLayout.STATE_CONTENT)
                rightInfoLayout?.visibility = View.VISIBLE
                rewardInfo = resultData
                // The coupon balance is both shown and saved to the user config, where claimTask
                // also writes it.
                rewardNumView?.text = resultData.getCoupon().toString()

                AppConfig.userConfig()
                    .couponBalance = resultData.getCoupon().toLong()

                checkInView?.let {
                    // The Unity advert data is attached to the check-in info before the view
                    // receives it.
                    val checkIn: CheckinInfo = resultData.getCheckin()
                    checkIn.setAdvert(resultData.getUnityAdvert())
                    it.setData(checkIn)
                }

                // Splits tasks by category. The ad task goes into the daily list with its index
                // and its restored cooldown. Notification tasks go into the new-user list. An
                // invite task becomes the invite card, and a later one replaces an earlier one.
                // Every other task goes into the daily list in server order.
                val tasks = resultData.getDailyTasks()
                val dailyList: MutableList<TaskCenterInfo.DailyTask> = ArrayList<TaskCenterInfo.DailyTask>()
                //新人专享
                val newUserTask: MutableList<TaskCenterInfo.DailyTask> = ArrayList<TaskCenterInfo.DailyTask>()
                //邀请出来的
                var invite: TaskCenterInfo.DailyTask? = null
                if (tasks != null) {
                    for (task in tasks) {
                        when (task.getCategory()) {
                            "watchAdvertisement" -> {
                                pendingTask = task
                                if (pendingTask != null) {
                                    val endTime: Long = AppConfig.userConfig().adCdEndTime
                                    // The server's progress is overwritten only while the saved
                                    // cooldown end is still in the future.
                                    if (endTime > 0 && endTime > TimeUtils.getServerTimeSeconds()) {
                                        pendingTask!!.setProgress((endTime - TimeUtils.getServerTimeSeconds()).toInt())
                                    }
                                    // The index is taken before the add. For example, with two
                                    // tasks already in the list the ad task sits at index 2.
                                    watchAdIndex = dailyList.size
                                    dailyList.add(pendingTask!!)
                                }
                            }
                            "notificationEnable" ->{
                                context?.let {
                                    // The flag reflects whether notifications are enabled right
                                    // now, and the click handler uses it to choose between
                                    // claiming and opening the settings.
                                    task.setRewardGranted(NotificationPermissionUtils.areNotificationsEnabled(it))
                                }
                                newUserTask.add(task)
                            }
                            "invite" -> invite = task
                            else -> dailyList.add(task)
                        }
                    }
                }
                // 邀请视图显示处理
                if (invite != null && inviteView != null) {
                    // The card is shown only when the page contains an invite task; otherwise it
                    // is hidden.
                    inviteView!!.visibility = View.VISIBLE
                    inviteView!!.setData(invite)
                } else {
                    inviteView?.visibility = View.GONE
                }
                //新手专属
                if (newUserList != null) {
                    // An existing list is refilled even when the new data is empty. A missing list
                    // is created only when there are new-user tasks.
                    newUserList!!.setListData(newUserTask)
                } else if (newUserTask.isNotEmpty()){
                    val newContent = context
                    if (newContent != null) {
                        // Builds the section with the shared click handler and the "new user
                        // benefit" title, then inserts it with a 15dp top margin.
                        val taskListView = RewardListView(newContent)
                        taskListView.taskListener = taskClickListener
                        val newTitle = getString(R.string.reward_new_user_benefit)
                        taskListView.setTitleAndData(newTitle, newUserTask)

                        // If contentLayout is missing, the built view is dropped and newUserList
                        // stays null, so the next load tries again.
                        if (contentLayout != null) {
                            newUserList = taskListView
                            contentLayout!!.addView(
                                taskListView,
                                contentLayout!!.childCount - 1
                            ) //插入到最后一个子视图之前
                            // LinearLayout.addView without params creates default
                            // LinearLayout.LayoutParams, which makes this cast hold.
                            val layoutParams = taskListView.layoutParams as LinearLayout.LayoutParams
                            layoutParams.topMargin = DensityUtils.dp2px(15f)
                            taskListView.layoutParams = layoutParams
                        }
                    }
                }

                // 主列表显示处理
                if (dailyMissionList != null) {
                    // Refilled on every later load; watchAdIndex was just recomputed against the
                    // same dailyList.
                    dailyMissionList!!.setListData(dailyList)
                } else {
                    val missionContent = context
                    if (missionContent != null) {
                        // Created on the first load even when dailyList is empty. With children
                        // [A, Last], the new-user list is inserted first to give [A, N, Last], and
                        // this one follows to give [A, N, D, Last].
                        val missionListView = RewardListView(missionContent)
                        missionListView.taskListener = taskClickListener
                        val missionTitle = getString(R.string.reward_daily_missions)
                        missionListView.setTitleAndData(missionTitle, dailyList)

                        if (contentLayout != null) {
                            dailyMissionList = missionListView
                            contentLayout!!.addView(
                                missionListView,
                                contentLayout!!.childCount - 1
                            ) //插入到最后一个子视图之前
                            val layoutParams = missionListView.layoutParams as LinearLayout.LayoutParams
                            layoutParams.topMargin = DensityUtils.dp2px(15f)
                            missionListView.layoutParams = layoutParams
                        }
                    }
                }

                // With no ad task, a running timer is left alone. Otherwise the timer is cancelled
                // when the task is done, out of plays or has no cooldown left. Example: progress
                // 45 with 1 of 3 plays starts a 45 s countdown.
                pendingTask?.let {
                    if (it.doneStatus == 1 || it.progress <= 0 || it.completedTimes >= it.timesLimit) {
                        adCountDownTimer?.cancel()
                    } else {
                        startCountDown(it.progress)

                    }
                }

            },
            { errCode, errMsg ->
                hideLoading()
                // Once a page has loaded, a failed reload only reports the error and keeps the old
                // content. Without earlier data, the layout shows its failed state with retry.
                if (rewardInfo != null) {
                    ApiErrorHandler.handleError(errCode, errMsg)
                } else {
                    retryOrLoadingLayout?.setState(StateFrameLayout.STATE_FAILED)
                    rightInfoLayout?.visibility = View.GONE
                }
            })
    }

    /**
     * Fetches settings only while the ad unit id or either Unity id is blank. On an error nothing
     * is copied, so the ids stay blank and the next call fetches again.
     */
    private fun loadUserInfo() {
        val ctx = context ?: return
        if (adUnitId.isNullOrBlank() || unityGameId.isNullOrBlank() || unityPlacementId.isNullOrBlank()) {
            rewardApi.fetchSettings(ctx, object : NovelApi.SettingsCallback {

                override fun onSuccess() {
                    // Copied from the app config after the settings call succeeds; a null here
                    // keeps rewarded ads unavailable.
                    adUnitId = AppConfig.appConfig().adUnitId
                    //获取配置
                    unityGameId =
                        AppConfig.appConfig()
                            .unityGameId.orEmpty()
                    unityPlacementId =
                        AppConfig.appConfig()
                            .unityPlacementId.orEmpty()
                }

                override fun onError(code: Int, message: String?) {}
            })
        }
    }

    /**
     * Loads a Google rewarded ad and shows it as soon as it arrives. Without an ad unit id or a
     * context, it clears adShowing so a later tap can retry, and shows the "no ads" toast.
     */
    private fun loadRewardedAd() {
        // The start time used for the load duration reported on success or failure.
        val mobInit = System.currentTimeMillis()
        val adUnit = adUnitId
        val ctx = context
        if (adUnit != null && ctx != null) {
            showLoading()
            AdLoadedInfo.load(ctx, adUnit, adRequest, object : RewardedAdLoadCallback() {
                // Clears the ad and adShowing so the task can be tapped again, then reports how
                // long the failed load took.
                override fun onAdFailedToLoad(loadError: LoadAdError) {
                    super.onAdFailedToLoad(loadError)
                    hideLoading()
                    val loadcur = System.currentTimeMillis() - mobInit
                    AppLogger.logDebug("log_ad", "onAdFailedToLoad")
                    rewardedAd = null
                    ToastUtils.showToast(R.string.no_available_ads)
                    adShowing = false
                    rewardApi.reportAdLoadFailed(loadcur, loadError, "watch", "welfare")
                }

                // The load callback's onAdLoaded forwards to onRewardedAdLoaded. That method calls super.onAdLoaded
                // itself before hiding the loading view and showing the ad.
                override fun onAdLoaded(adLoadedInfo: AdLoadedInfo) {
                    onRewardedAdLoaded(adLoadedInfo)
                }

                fun onRewardedAdLoaded(adLoadedInfo: AdLoadedInfo) {
                    super.onAdLoaded(adLoadedInfo)
                    hideLoading()
                    val loadcur = System.currentTimeMillis() - mobInit
                    AppLogger.logDebug("log_ad", "onAdLoaded")
                    // Stored first so showRewardedAd receives it; AdShowCallback clears it after
                    // an earned reward.
                    rewardedAd = adLoadedInfo
                    showRewardedAd(rewardedAd)
                    rewardApi.reportAdLoaded(loadcur, adLoadedInfo, "watch", "welfare")
                }
            })
        } else {
            adShowing = false
            ToastUtils.showToast(R.string.no_available_ads)
        }
    }

    /**
     * With a null ad or a finishing activity, it just hides the overlay and clears adShowing.
     * Otherwise it reports the watch, shows the ad in immersive mode and reports the click.
     * adShowing is cleared 1.5 s after show, not when the ad closes.
     */
    private fun showRewardedAd(adLoadedInfo: AdLoadedInfo?) {
        val activity = activity;
        if (activity != null) {
            if (adLoadedInfo == null || activity.isFinishing) {
                hideLoading()
                adShowing = false
            } else {
                hideLoading()

                reportThirdAdvertWatch()
                adLoadedInfo.setImmersiveMode(true)
                // The same AdShowCallback object handles both the full-screen events and the
                // earned reward.
                adLoadedInfo.setFullScreenContentCallback(adShowCallback)
                adLoadedInfo.show(activity, adShowCallback)
                // 1.5 秒后重置广告播放标记
                DelayedTask(0, { _, _, _ ->
                    adShowing = false
                }).schedule(1500)

                val report: IEventReport? = getEventReport();
                report?.clickAdPlay();
            }
        }
    }
    /**
     * Installed only when the host is not HomeActivity; it stops the countdown and the check-in
     * animation.
     */
    private fun onDialogDismiss(di: DialogInterface) {
        adCountDownTimer?.cancel();
        checkInView?.stopAnimation();
    }

    /**
     * Receives check-in results: it notifies the host, shows the result dialog when an activity
     * exists, and reloads the page whether or not the check-in succeeded. A Unity ad retry from
     * the check-in view goes to loadUnityAd.
     */
    class CheckInCallback(private val fragment: HomeRewardFragment) : DailyCheckInView.DailyCheckInListener {
        override fun onCheckInComplete(success: Boolean, rewardCount: Int, nextReward: Int) {
            fragment.hostCallback?.onClaimed();
            val activity = fragment.activity;
            if (activity != null) {
                val dialog = RewardCheckResultDialog.newInstance(
                    activity,
                    success,
                    rewardCount,
                    nextReward
                )
                dialog.setCallback(CheckInDialogCallback(fragment))
                CallbackHost.attach(dialog).show()
            }
            fragment.loadRewardInfo()
        }

        override fun onRetryUnityAd() {
            fragment.loadUnityAd()
        }

        //签到结果弹窗中观看广告的回调
        class CheckInDialogCallback(private val fragment: HomeRewardFragment) :
            RewardCheckResultDialog.WatchAdCallback {
            /**
             * Watching an ad from the result dialog starts the Unity flow and refreshes the
             * check-in view at once, before the ad result arrives.
             */
            override fun onWatchAd() {
                fragment.loadUnityAd()
                fragment.checkInView?.refresh()
            }
        }

    }

    /**
     * Reports the "unityAdvert:watch" event for the welfare page; it is called when a Unity ad
     * starts showing.
     */
    private fun reportUnityAdvertWatch() {
        val attrs = JSONObject()
        try {
            attrs.put("page", "welfare")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent("unityAdvert:watch", attrs)
    }

    /**
     * The overlay is shown only while the fragment is added and resumed, whereas hideLoading needs
     * only isAdded.
     */
    private fun showLoading() {
        if (!isAdded || !isResumed) return
        val v = loadingView ?: return
        if (v.visibility != View.VISIBLE) v.visibility = View.VISIBLE
    }

    /**
     * Reports the "thirdAdvert:watch" event with a novel id and chapter index of 0, just before a
     * rewarded ad is shown.
     */
    private fun reportThirdAdvertWatch() {
        val attrs = JSONObject()
        try {
            attrs.put("page", "welfare")
            attrs.put("novelId", 0)
            attrs.put("chapterIdx", 0)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent("thirdAdvert:watch", attrs)
    }

    /**
     * 开始广告冷却倒计时
     */
    private fun startCountDown(endTime: Int) {
        // Cancelling first keeps a single timer decrementing progress. The argument is a duration
        // in seconds: 30 gives a 30000 ms timer that ticks each second and reduces progress by 1
        // on each tick.
        adCountDownTimer?.cancel()
        adCountDownTimer = object : CountDownTimer(endTime * 1000L, 1000) {
            override fun onTick(adtime: Long) {
                AppLogger.logDebug("log_reward", "adtime--->" + adtime + "\nsecond-->" + adtime / 1000)
                // Ticks are skipped while a reload has cleared pendingTask.
                val task = pendingTask ?: return
                task.progress = task.progress - 1
                dailyMissionList?.refreshItem(watchAdIndex, task.progress)
            }

            override fun onFinish() {
                AppLogger.logDebug("log_reward", "onFinish")
                val task = pendingTask ?: return
                // Finishing forces progress to 0, so the item shows the task as ready even when
                // ticks were missed.
                task.progress = 0
                dailyMissionList?.refreshItem(watchAdIndex, task.progress)
            }
        }.start()

    }

    /**
     * 任务列表点击
     */
    class TaskItemClickHandler(private val self: HomeRewardFragment) :
        RewardTaskAdapter.OnRewardClickListener {

        /**
         * Dispatches on the task category. The ad task is ignored while adShowing is set, which
         * blocks repeat taps during a load. Reading and recharge tasks open their flow while
         * doneStatus is 0 and claim otherwise. The notification task claims once notifications are
         * enabled and opens the settings otherwise. Other categories do nothing.
         */
        override fun onRewardClick(position: Int, task: TaskCenterInfo.DailyTask) {
            when (task.getCategory()) {
                "watchAdvertisement" -> {
                    AppLogger.logDebug("log_reward", "watchad---1---->" + self.adShowing)
                    if (!self.adShowing) {
                        AppLogger.logDebug("log_reward", "watchad---2---->" + self.adShowing)
                        self.adShowing = true
                        // The adapter position replaces the index computed in loadRewardInfo for
                        // later refreshes.
                        self.watchAdIndex = position
                        self.loadRewardedAd()
                    }
                }

                "readChapter" -> if (task.doneStatus == 0) {
                    // The host handles opening a chapter; with no host attached nothing happens.
                    self.hostCallback?.onChapterRequested();
                } else {
                    self.claimTask(task)
                }

                "rechargeCoin" -> if (task.doneStatus == 0) {
                    // Opens recharge with PaySource.REWARD as the source.
                    GoldenRechargeActivity.launch(self.activity, PaySource.REWARD, null)
                } else {
                    self.claimTask(task)
                }
                "notificationEnable" -> {
                    // isRewardGranted was set in loadRewardInfo from the notification permission
                    // at load time.
                    if (task.isRewardGranted) {
                        //领取
                        self.claimTask(task)
                    } else {
                        //去开通
                        NotificationPermissionUtils.openNotificationSettings(self.activity)
                    }

                }
            }
        }
    }

    /**
     * 任务奖励
     */
    private fun claimTask(task: TaskCenterInfo.DailyTask) {
        // Claims a finished task. The new balance is always saved, but the views and the task
        // state change only while the activity is alive. The toast and the host refresh follow
        // every success.
        val ctx = context ?: return
        val taskId = task.taskId
        taskRepository.claimReward(
            ctx,
            taskId,
            { resultData: CouponInfo ->
                AppConfig.userConfig()
                    .couponBalance = resultData.getCoupon().toLong()

                val act = activity
                if (act != null && !act.isFinishing()) {
                    rewardNumView?.text = resultData.getCoupon().toString()
                    task.setClaimStatus(1)
                    // A claimed notification task is also marked done, and position 0 of the
                    // new-user list is refreshed. Other tasks are updated in the daily list by
                    // value.
                    if (task.getCategory()=="notificationEnable"){
                        task.setDoneStatus(1)
                        newUserList?.refreshItem(0);
                    }else{
                        dailyMissionList?.notifyTaskChanged(task)
                    }
                }

                ToastUtils.showToast(R.string.reward_claim_completed)
                //主界面刷新
                hostCallback?.onClaimed()
            },
            { errCode: Int, errMsg: String? ->
                ApiErrorHandler.handleError(errCode, errMsg)
            })
    }

    /**
     * Shows a Unity ad for the check-in view. Missing ids show the check-in error and start a
     * settings fetch for the next try. If the SDK is not initialized, it initializes first and
     * then calls itself again.
     */
    private fun loadUnityAd() {
        if (unityGameId.isNullOrBlank() || unityPlacementId.isNullOrBlank()) {
            checkInView?.showError();
            loadUserInfo();
            return
        }
        adLoadStartTime = System.currentTimeMillis()
        // Without an activity it returns before showing the overlay.
        val act = activity ?: return
        showLoading()
        if (UnityAds.isInitialized()) {
            UnityAds.load(unityPlacementId, object : IUnityAdsLoadListener {
                override fun onUnityAdsAdLoaded(placementId: String?) {
                    AppLogger.logDebug("log_unity", "onUnityAdsAdLoaded-->" + placementId)
                    val end = System.currentTimeMillis()
                    val cur = end - adLoadStartTime
                    rewardApi.reportUnityAdSuccess(cur, placementId, "load",
                        "welfare")
                    // A new listener per show, so the click flag and watch start time belong to a
                    // single ad.
                    val unityShowListener = UnityShowListener(this@HomeRewardFragment)
                    hideLoading()
                    UnityAds.show(
                        act,
                        unityPlacementId,
                        UnityAdsShowOptions(),
                        unityShowListener
                    )
                }

                override fun onUnityAdsFailedToLoad(
                    placementId: String?, unityAdsLoadError: UnityAds.UnityAdsLoadError?,
                    message: String?,
                ) {
                    AppLogger.logDebug(
                        "log_unity",
                        "onUnityAdsFailedToLoad placementId-->" + placementId + "---message-->" + message + "---unityAdsLoadError-->" + unityAdsLoadError
                    )
                    hideLoading()
                    checkInView?.showError()
                    val end = System.currentTimeMillis()
                    val cur = end - adLoadStartTime
                    rewardApi.reportUnityAdFailure(cur,
                        placementId,
                        message,
                        unityAdsLoadError?.name,
                        "load",
                        "welfare")
                }
            })
        } else {
            // Test mode is passed as true for any build that is not a release build.
            UnityAds.initialize(act.applicationContext,
                unityGameId,
                !AppEnv.isReleaseBuild(),
                object : IUnityAdsInitializationListener {
                    override fun onInitializationComplete() {
                        AppLogger.logDebug("log_unity", "onInitializationComplete")
                        // The SDK now reports as initialized, so this call takes the load branch.
                        loadUnityAd()
                        val end = System.currentTimeMillis()
                        val cur = end - adLoadStartTime
                        rewardApi.reportUnityAdSuccess(cur,
                            unityPlacementId,
                            "init",
                            "welfare")
                    }

                    override fun onInitializationFailed(
                        unityAdsInitializationError: UnityAds.UnityAdsInitializationError,
                        message: String,
                    ) {
                        AppLogger.logDebug(
                            "log_unity",
                            "onInitializationFailed" + unityAdsInitializationError + "--message-->" + message
                        )
                        hideLoading()
                        checkInView?.showError()
                        val end = System.currentTimeMillis()
                        val cur = end - adLoadStartTime
                        rewardApi.reportUnityAdFailure(cur,
                            unityGameId,
                            message,
                            unityAdsInitializationError.name,
                            "init",
                            "welfare")
                    }
                })

        }

    }

    /**
     * Unity 广告展示回调
     */
    class UnityShowListener(private val fragment: HomeRewardFragment) : IUnityAdsShowListener {
        private var clicked = false;
        private var startTime = 0L;
        /**
         * A show failure shows the check-in error and reports the time since loadUnityAd started.
         */
        override fun onUnityAdsShowFailure(
            placementId: String?,
            unityAdsShowError: UnityAds.UnityAdsShowError?,
            message: String?,
        ) {
            AppLogger.logDebug("log_unity", "onUnityAdsShowFailure--->$message")
            fragment.checkInView?.showError()
            val end = System.currentTimeMillis()
            val cur = end - fragment.adLoadStartTime
            fragment.rewardApi.reportUnityAdFailure(cur,
                placementId,
                message,
                unityAdsShowError?.name,
                "watch",
                "welfare")
        }

        /**
         * Sets returnFromWatch so the following onResume does not reload the page; the watch
         * timing for the completion report starts here.
         */
        override fun onUnityAdsShowStart(placementId: String?) {
            AppLogger.logDebug("log_unity", "onUnityAdsShowStart")
            val end = System.currentTimeMillis()
            fragment.returnFromWatch = true
            fragment.reportUnityAdvertWatch()
            val cur = end - fragment.adLoadStartTime
            fragment.rewardApi.reportUnityAdSuccess(cur, placementId, "watch",
                "welfare")
            startTime = System.currentTimeMillis()
        }

        /**
         * Remembered so the completion report can say whether the ad was clicked.
         */
        override fun onUnityAdsShowClick(placementId: String?) {
            AppLogger.logDebug("log_unity", "onUnityAdsShowClick")
            clicked = true
        }

        /**
         * Only the COMPLETED state requests the reward; any other state just reports the watch
         * time from show start and the click flag.
         */
        override fun onUnityAdsShowComplete(
            placementId: String?,
            unityAdsShowCompletionState: UnityAds.UnityAdsShowCompletionState?,
        ) {
            AppLogger.logDebug("log_unity", "onUnityAdsShowComplete")
            if (unityAdsShowCompletionState === UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                fragment.requestUnityAdReward()
            }
            val end = System.currentTimeMillis()
            val cur = end - startTime
            fragment.rewardApi.reportUnityAdComplete(cur,
                clicked,
                placementId,
                unityAdsShowCompletionState?.name)
        }
    }

    /**
     * unity广告看完后的奖励
     */
    private fun requestUnityAdReward() {
        // After a completed Unity ad, it asks the server for the reward. On success with a config
        // it notifies the host and updates the balance and the check-in view. The page reloads on
        // both success and error.
        val hostContext = context ?: return
        rewardApi.watchUnityAd(hostContext, object : NovelApi.UnityAdCallback {
            override fun onLoaded(startRewardConfig: PlayRewardConfig?) {
                ToastUtils.showToast(R.string.ad_reward_provide);

                if (startRewardConfig != null) {
                    hostCallback?.onClaimed();
                    //更新签到信息
                    rewardNumView?.text = startRewardConfig.getCouponBalance().toString()
                    checkInView?.setUnityAdEndInfo(startRewardConfig)
                }
                loadRewardInfo()
            }

            override fun onError(code: Int, message: String?) {
                ApiErrorHandler.handleError(code, message)
                loadRewardInfo()
            }



        })
    }
    /**
     * Builds an EventManager on first use and caches it; returns null while there is no context.
     */
    private fun getEventReport(): IEventReport? {
        var eventReport: IEventReport? = eventReport
        if (eventReport == null && context != null) {
            eventReport = EventManager(context as Context)
            this.eventReport = eventReport
        }
        return eventReport
    }

    /**
     * Only needs the fragment to be added. Unlike showLoading, it also works while paused, so ad
     * callbacks can clear the overlay.
     */
    private fun hideLoading() {
        AppLogger.logDebug("log_reward", "hideLoading-->" + isAdded());
        if (!isAdded()) return
        val v = loadingView ?: return
        if (v.visibility == View.VISIBLE) v.visibility = View.GONE
    }

    /**
     * 用于告知宿主 Activity 刷新
     */
    interface HostCallback {
        /**
         * Called after a check-in, a task claim or a Unity ad reward.
         */
        fun onClaimed()
        /**
         * Receives the rewarded-ad play count and maximum from the server quota.
         */
        fun onRewardGranted(currentTimes: Int, maxTimes: Int)

        /**
         * Called when an unfinished "readChapter" task is tapped.
         */
        fun onChapterRequested();
    }

    /**
     * hostCallback is set only for HomeActivity or RewardActivity, each cast to HostCallback.
     * Under any other host it stays null and every host call is skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeActivity) {
            hostCallback = context as HostCallback
        } else if (context is RewardActivity) {
            hostCallback = context as HostCallback
        }
    }



}
