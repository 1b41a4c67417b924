/*
 * Drives the account tab of the home screen: it shows coin and coupon counts, the user name and
 * ID, the avatar, the VIP flag, a profile banner, a VIP gift banner, a floating window and a
 * reward reminder, and it opens the matching sub-pages when their rows are tapped. onCreate
 * registers listeners and seeds the gift list, initViews binds the views and fills them from
 * cached settings, and refreshPageData (run from onResume while visible, or when the fragment is
 * unhidden) starts the asynchronous user-info and banner loads. Their callbacks check that the
 * activity is still alive before touching views. bannerGiftList is shared by the seed entry, the
 * adapter updates in loadUserInfo and removeExpiredMeldeLor, and banner auto-play is stopped on
 * hide, pause and destroy and restarted by refreshPageData.
 */
package user.home

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.banner.BannerPagerAdapter
import app.banner.VipGiftBannerAdapter
import base.CallbackFragment
import app.billing.SilentPayController
import com.pelnoren.audiobook.app.base.BaseTextView
import com.pelnoren.audiobook.app.tools.lottie.AutoHeightDefaultAnimationView
import com.pelnoren.audiobook.controller.activity.UserMoveActivity
import com.pelnoren.audiobook.controller.activity.user.AboutUsActivity
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity
import com.pelnoren.audiobook.controller.activity.user.UserAddInviteCodeActivity
import com.pelnoren.audiobook.controller.activity.user.UserFeedbackActivity
import com.pelnoren.audiobook.controller.activity.user.UserInviteFriendsActivity
import com.pelnoren.audiobook.controller.activity.user.UserMessageActivity
import com.pelnoren.audiobook.model.BannerGiftVipInfo
import com.pelnoren.audiobook.model.BannerListInfo
import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.UserInfo
import com.pelnoren.audiobook.widget.banner.BannerView
import com.pelnoren.audiobook.widget.banner.Indicator
import com.mayday.readit.R
import app.config.AppConfig
import app.event2.EventObserver
import app.event2.EventRegistry
import app.event2.GlobalEventBus
import app.book.ui.FloatWindowFragment
import app.image.AnimationComposition
import app.image.AnimationManager
import listener.ClickListener
import party.analytics.android.sdk.annotation.TrackTitle
import app.dialog.settings.MoreSettingsDialog
import task.DelayedTask
import app.user.AccountApi
import app.user.NovelApi
import app.user.PageType
import app.user.PaySource
import app.util.ApiErrorHandler
import app.util.AppLogger
import app.util.ListUtils
import app.util.ToastUtils

@TrackTitle(title = "首页-我")
class UserHomeFragment : CallbackFragment() {

    /**
     * Created only on first use, in loadUserInfo; the same AccountApi instance is reused on every
     * later refresh.
     */
    private val lazyGiftManager by lazy { AccountApi() }

    /**
     * Created only on first use, in loadBanners, and reused after that.
     */
    private val lazyBannerManager by lazy { NovelApi() }

    /**
     * Registered in onCreate; every event it receives drops the gift entry from the VIP banner
     * list through removeExpiredMeldeLor.
     */
    val dataChangeListener: EventObserver = object : EventObserver {
        override fun onEvent() {
            removeExpiredMeldeLor()
        }
    }

    var inviteCodeLayout: View? = null
    var remindView: View? = null
    var goldenCountText: BaseTextView? = null
    var ticketCountText: BaseTextView? = null
    var rewardRemindView: View? = null
    var bannerLayout: View? = null
    var profileBannerIndicator: Indicator? = null
    var loadingView: View? = null
    var profileBannerView: BannerView? = null
    var rewardAnimationView: AutoHeightDefaultAnimationView? = null
    /**
     * Holds the last banner result from loadBanners, and showProfileBanner reads it, so it must be
     * set before that call.
     */
    var bannerList: List<Any?>? = null

    var userHomeHost: UserHomeHost? = null
    /**
     * Backing list for the VIP banner adapter; the adapter receives this same list object, so
     * changes made here or by the adapter are seen on both sides.
     */
    val bannerGiftList: ArrayList<BannerGiftVipInfo?> = ArrayList<BannerGiftVipInfo?>()
    var userNameText: TextView? = null
    var userIdText: TextView? = null
    var vipFlagView: ImageView? = null
    var avatarView: ImageView? = null
    var vipBannerView: BannerView? = null
    var vipBannerIndicator: Indicator? = null
    /**
     * Stored so the reward animation can be set again after each non-looping run ends.
     */
    var animationInfo: AnimationComposition? = null
    /**
     * Created lazily by the settings click and reused on later clicks.
     */
    var rewardFragment: MoreSettingsDialog? = null
    var profileBannerAdapter: BannerPagerAdapter? = null
    var vipBannerAdapter: VipGiftBannerAdapter? = null
    var floatWindowFragment: FloatWindowFragment? = null
    var floatingWindowLayout: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is set only when the activity implements UserHomeHost; otherwise it stays null
        // and the earn-reward click only hides the reminder.
        if (context is UserHomeHost) {
            this.userHomeHost = context
        }
    }

    /**
     * Show and hide transactions do not pass through onPause or onResume, so this callback pauses
     * the banners when hidden and reloads the page when shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            profileBannerView?.stopAutoPlay()
            vipBannerView?.stopAutoPlay()
        } else {
            refreshPageData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventRegistry.instance.register(this.dataChangeListener)
        // When VIP is enabled, a fixed entry is added first so the VIP banner has a page even
        // before any gift bag arrives; with no entries, initViews hides that banner.
        if (AppConfig.user().isVipEnabled) {
            bannerGiftList.add(BannerGiftVipInfo().apply {
                vipTitle = "type_vip"
                vipSubtitle = "me"
                vipStatus = PaySource.ME.value
            })
        }
        // Both result listeners are bound to this fragment's lifecycle, so they stop when it is
        // destroyed; this one redraws the avatar after a preference change sent through the parent
        // manager.
        parentFragmentManager.setFragmentResultListener("key_change_preference", this) { key, _ ->
            when (key) {
                "key_change_preference" -> updateAvatar()
            }
        }
        // Results from child fragments, such as banner pages, report an expired gift bag, and that
        // entry is then removed from the list.
        childFragmentManager.setFragmentResultListener("key_gift_bag_expired", this) { key, _ ->
            when (key) {
                "key_gift_bag_expired" -> removeExpiredMeldeLor()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_fragment
    }

    override fun initViews() {
        setupTitleBar(findView<View>(R.id.lyTitle), true)
        inviteCodeLayout = findView(R.id.rlUserInviteCode)
        remindView = findView(R.id.remind_view)
        goldenCountText = findView(R.id.tvGoldenCount) as BaseTextView?
        ticketCountText = findView(R.id.tvTicketCount) as BaseTextView?
        rewardRemindView = findView(R.id.remind_reward_view)
        bannerLayout = findView(R.id.cl_banner)
        profileBannerIndicator = findView(R.id.bannerIndicator) as Indicator?
        loadingView = findView(R.id.loadingView)
        profileBannerView =
            findView(R.id.activity_user_profile_fragment_ll_BannerView) as BannerView?
        rewardAnimationView =
            findView(R.id.animation_reward) as AutoHeightDefaultAnimationView?

        this.userNameText = findView(R.id.tvUser) as TextView?
        this.userIdText = findView(R.id.tvUserId) as TextView?
        this.vipFlagView = findView(R.id.vip_flag_iv) as ImageView?
        this.avatarView = findView(R.id.imgUser) as ImageView?
        this.vipBannerView = findView(R.id.vip_banner_view) as BannerView?
        this.vipBannerIndicator = findView(R.id.vip_banner_indicator) as Indicator?

        // 添加点击监听器
        this.inviteCodeLayout?.setOnClickListener(this.clickListener)
        findView<View>(R.id.rlUserGolden)?.setOnClickListener(this.clickListener)
        findView<View>(R.id.invite_friends)?.setOnClickListener(this.clickListener)
        findView<View>(R.id.rlUserMore)?.setOnClickListener(this.clickListener)
        findView<View>(R.id.rlFeedback)?.setOnClickListener(this.clickListener)
        findView<View>(R.id.imgSetting)?.setOnClickListener(this.clickListener)
        findView<View>(R.id.rlAbout)?.setOnClickListener(this.clickListener)
        findView<View>(R.id.message_center)?.setOnClickListener(this.clickListener)
        findView<View>(R.id.earn_reward)?.setOnClickListener(this.clickListener)

        // The loading view stays visible until loadBanners either delivers banners or fails, and
        // both paths hide it.
        loadingView?.visibility = View.VISIBLE

        // 奖励功能
        if (AppConfig.settings().isRewardEnabled()) {
            rewardRemindView?.visibility = View.VISIBLE
            // With looping off, each run ends and the listener below sets the stored composition
            // again after a delay, which makes the animation repeat with a pause between runs.
            rewardAnimationView?.let { animationView: AutoHeightDefaultAnimationView? ->
                animationView?.setLoop(false)
                animationView?.addAnimationListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        // Sets the composition only when requestAnimation has already delivered
                        // one, so an early end does not clear the view.
                        DelayedTask(0) { _, _, _ ->
                            if (animationInfo != null) {
                                rewardAnimationView?.setComposition(animationInfo)
                            }
                        }.start(1000L)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            // The callback stores the composition for the replay path in onAnimationEnd and shows
            // it right away.
            AnimationManager.getInstance()
                .requestAnimation(-6) { composition: AnimationComposition? ->
                    animationInfo = composition
                    rewardAnimationView?.setComposition(composition)
                }
        } else {
            hideRewardRemind()
        }

        // Cached counts are drawn first, so the screen has values before loadUserInfo returns.
        this.showCachedUserInfo()
        this.refreshUserInfoView()

        // 初始化VIP礼包Banner
        vipBannerView?.let {

            this.vipBannerAdapter = VipGiftBannerAdapter(this.childFragmentManager,
                it)

            it.setAdapter(this.vipBannerAdapter)

            this.vipBannerAdapter?.let { adapter: VipGiftBannerAdapter? ->
                adapter?.setData(this.bannerGiftList)
            }

            it.setIndicator(this.vipBannerIndicator)

            // Uses the list as seeded in onCreate; loadUserInfo computes visibility again after
            // the server data arrives.
            if (this.bannerGiftList.isEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    // 处理邀请码按钮可见性
    fun setMeldeLorVisible(visible: Boolean) {
        // GONE removes the row from the layout instead of only blanking it.
        inviteCodeLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * All tappable rows registered in initViews share this listener and are told apart by view ID.
     */
    val clickListener: ClickListener = object : ClickListener() {
        override fun onViewClick(v: View?) {
            when (v?.id) {
                R.id.message_center ->                     // 跳转到消息中心页面
                    startActivity(Intent(activity, UserMessageActivity::class.java))

                R.id.invite_friends ->                     // 跳转到邀请好友页面
                    startActivity(Intent(activity, UserInviteFriendsActivity::class.java))

                R.id.rlUserGolden ->                     // 金币项点击事件
                    GoldenRechargeActivity.launch(context, PaySource.ME, null)

                R.id.rlUserInviteCode ->                     // 处理邀请码点击事件
                    startActivity(Intent(activity, UserAddInviteCodeActivity::class.java))

                R.id.rlUserMore ->                     // 处理"更多"点击事件
                    startActivity(Intent(activity, UserMoveActivity::class.java))

                R.id.imgSetting -> {
                    // 处理设置点击事件
                    if (rewardFragment == null) {
                        rewardFragment = MoreSettingsDialog.create(activity, false, null)
                    }
                    if (rewardFragment != null && !rewardFragment!!.isAdded) {
                        rewardFragment!!.show()
                    }
                }

                R.id.rlAbout ->                     // 处理AboutUs点击事件
                    startActivity(Intent(activity, AboutUsActivity::class.java))

                R.id.rlFeedback ->                     // 处理意见反馈点击事件
                    startActivity(Intent(activity, UserFeedbackActivity::class.java))

                // The reminder is hidden before the host is notified, so the hide happens even
                // when no host is attached.
                R.id.earn_reward -> {
                    // 投放赚赏金点击事件
                    hideRewardRemind()
                    userHomeHost?.onEarnRewardClick()
                }
                else -> {}
            }
        }
    }

    // 加载用户信息
    private fun loadUserInfo() {
        // Without an activity the account request is never sent.
        if (getActivity() == null) {
            return
        }
        this.lazyGiftManager.loadUserInfo(getActivity(),
            false,
            true,
            object : AccountApi.UserInfoListener {
                // The callback can arrive after the fragment has left its activity, which is why
                // the liveness check runs before any view work.
                override fun onUserInfoLoaded(info: UserInfo, silent: Boolean) {
                    AppLogger.logDebug("log_gift", "user_onsuccess")

                    if (!isContextAlive(getActivity())) {
                        return
                    }

                    // Name, ID, VIP flag and avatar come from AppConfig, which the load may have
                    // refreshed, so they are redrawn before the counts from the response are
                    // bound.
                    refreshUserInfoView()

                    // 更新用户信息界面
                    bindUserInfo(info)
                    setMeldeLorVisible(info.isInviteUserEnabled())
                    handleFloatWindow(info)
                    if (vipBannerAdapter != null) {
                        val meldeLor = info.getMeldeLor()
                        // The gift info is tagged with the ME pay source before the adapter merges
                        // it into the shared list.
                        meldeLor?.extraTextOne = PaySource.ME.value
                        val list: MutableList<BannerGiftVipInfo?> = bannerGiftList
                        vipBannerAdapter!!.updateGiftBanner(meldeLor, list)
                    }

                    // Visibility is recomputed after updateMeldeLor because that call may change
                    // the shared list.
                    if (bannerGiftList.isEmpty()) {
                        vipBannerView?.visibility = View.GONE
                    } else {
                        vipBannerView?.visibility = View.VISIBLE
                        vipBannerView?.startAutoPlay(3000, 300)
                    }
                }

                // On failure the counts fall back to the cached values, so a failed refresh does
                // not leave the text from a stale response.
                override fun onFailure(errorCode: Int, errorMessage: String?) {
                    showCachedUserInfo()
                }
            })
    }

    // 绑定用户信息到视图
    fun bindUserInfo(userInfo: UserInfo?) {
        // 更新金币和礼券数量
        goldenCountText?.text = userInfo?.getCoin().toString()
        ticketCountText?.text = userInfo?.getCoupon().toString()
    }

    // 展示缓存的用户信息
    fun showCachedUserInfo() {
        // Reads the counts cached in AppConfig; used at startup and when the user-info request
        // fails.
        goldenCountText?.text = AppConfig.user().goldenCount().toString()
        ticketCountText?.text = AppConfig.user().ticketCount().toString()
    }

    // 加载个人页面长图Banner
    fun loadBanners() {
        // The banner request is skipped when the activity is already gone.
        if (!isContextAlive(getActivity())) {
            return
        }

        this.lazyBannerManager.getBanners(getActivity(),
            0,
            object : NovelApi.BannerCallback {
                override fun onLoaded(bannerListInfos: List<BannerListInfo>) {
                    // 隐藏加载视图
                    loadingView?.visibility = View.GONE
                    // The result is stored before the liveness check, so bannerList holds the
                    // latest data even if the views are not updated.
                    bannerList = bannerListInfos


                    if (!isContextAlive(getActivity())) {
                        return
                    }
                    // For example, an empty result hides the whole banner block, while one or more
                    // items show it and rebuild the adapter.
                    if (!ListUtils.isEmpty(bannerListInfos)) {
                        // 显示个人Banner
                        bannerLayout?.visibility = View.VISIBLE
                        showProfileBanner()
                    } else {
                        bannerLayout?.visibility = View.GONE
                    }
                }

                // Any non-empty error message is shown as a toast, and the banner block is hidden
                // the same way as for an empty result.
                override fun onError(errorCode: Int, errorMessage: String?) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.showText(errorMessage)
                    }
                    // 隐藏加载视图和Banner
                    loadingView?.visibility = View.GONE
                    bannerLayout?.visibility = View.GONE
                }
            })
    }

    // 显示个人Banner
    fun showProfileBanner() {
        // Returns when there is nothing to show or the activity is gone; otherwise a new adapter
        // replaces the old one on every call.
        if (ListUtils.isEmpty(bannerList) || !this.isContextAlive(getActivity())) {
            return
        }

        // 创建并设置Banner适配器
        this.profileBannerAdapter =
            BannerPagerAdapter(this.childFragmentManager, this.profileBannerView, "me")
        this.profileBannerView?.setAdapter(this.profileBannerAdapter)

        // 更新适配器数据
        this.profileBannerAdapter?.setData(this.bannerList)

        // 设置Banner的指示器
        this.profileBannerView?.setIndicator(this.profileBannerIndicator)

        // 在主线程中开始自动播放Banner
        if (this.profileBannerView != null) {
            // Posting queues auto-play on the view's message queue, so it starts after the adapter
            // and indicator set above are applied.
            this.profileBannerView!!.post(Runnable {
                // 自动播放，5秒切换
                profileBannerView?.startAutoPlay(5000, 300)
            })
        }
    }

    // 刷新用户信息视图
    fun refreshUserInfoView() {
        // Returns when the fragment is not attached, because the string resources need a context.
        val context = this.context ?: return

        // Both lines format the same userId, each through its own string resource.
        userNameText?.text = context.getString(R.string.user_info_id, AppConfig.user().userId)
        userIdText?.text = context.getString(R.string.user_id, AppConfig.user().userId)
        vipFlagView?.setImageResource(
            if (AppConfig.user().isVipActive)
                R.drawable.public_vip_activated_48
            else
                R.drawable.public_vip_unactivated_48
        )
        // 更新头像
        updateAvatar()
    }

    // 更新头像
    fun updateAvatar() {
        val gender = AppConfig.user().gender()
        // For example, gender 2 picks the male avatar and 3 the female one, and any other value,
        // including an unset one, falls back to the neutral avatar.
        val resId = when (gender) {
            2 -> R.drawable.public_avatar_male
            3 -> R.drawable.public_avatar_female
            else -> R.drawable.pbulic_neutral_avatar_160
        }
        this.avatarView?.setImageResource(resId)
    }

    // 处理浮窗显示
    fun handleFloatWindow(userInfo: UserInfo) {
        // When the response has no float-window info, nothing changes, and any window already on
        // screen stays as it is.
        val windowInfo = userInfo.getFloatWindow() ?: return


        // A fragment that is missing, or that exists but is not added, goes through the full show
        // path; an attached one only gets its data replaced.
        if (this.floatWindowFragment == null || (this.floatWindowFragment != null && !this.floatWindowFragment!!.isAdded)) {
            showFloatWindow(windowInfo)
        } else {
            this.floatWindowFragment?.setWindowInfo(windowInfo)
        }

    }

    // 展示浮窗
    private fun showFloatWindow(windowInfo: FloatWindowInfo) {
        // Returns without changes when the user has hidden the float window, the activity is gone,
        // or the info has no items.
        if (AppConfig.user().isFloatHidden || !isContextAlive(activity) ||
            ListUtils.isEmpty(windowInfo.getItems())
        ) {
            return
        }

        if (this.floatWindowFragment == null) {
            this.floatWindowFragment = FloatWindowFragment()
            // These arguments are set only on a newly created fragment; a reused instance keeps
            // its original arguments and gets only a visibility update.
            val args = Bundle().apply {
                putInt("type", 0)
                putParcelable("float_window_info", windowInfo)
                putString("source", "floatWindow")
                putString("pageLocation", "me")
                putString("key_pay_source", PaySource.FLOATING.value)
            }
            this.floatWindowFragment?.arguments = args
        } else {
            val isVisible = !ListUtils.isEmpty(windowInfo.getItems())
            this.floatWindowFragment?.setRootVisible(isVisible)
        }

        // The container is looked up on each call, and the fragment is placed only when this
        // layout has the container; replace swaps out whatever was in it before.
        this.floatingWindowLayout = findView(R.id.floating_window_layout)
        if (this.floatingWindowLayout != null && this.floatWindowFragment != null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.floating_window_layout, floatWindowFragment!!)
            transaction.commit()
        }
    }

    // 移除礼包
    private fun removeExpiredMeldeLor() {
        // Only the first entry whose title is "type_gift" is removed, and then the adapter gets
        // the shortened list; the VIP seed entry is never matched.
        val iterator = bannerGiftList.iterator()
        var vipInfo: BannerGiftVipInfo? = null

        // 查找已存在的礼包Banner
        while (iterator.hasNext()) {
            val value = iterator.next()
            if (value?.vipTitle == "type_gift") {
                vipInfo = value
                break
            }
        }
        if (vipInfo != null) {
            bannerGiftList.remove(vipInfo)
            vipBannerAdapter?.setData(bannerGiftList)
        }
    }

    // 隐藏赏金提示
    fun hideRewardRemind() {
        // Does nothing while the reward feature is enabled or the activity is gone; otherwise the
        // reminder and its animation are hidden once, since the visibility check turns later calls
        // into no-ops.
        if (!isContextAlive(activity) || AppConfig.settings().isRewardEnabled) {
            return
        }
        this.rewardRemindView?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
                // Clearing the composition stops the animation as well as hiding it.
                this.rewardAnimationView?.clearComposition()
                this.rewardAnimationView?.visibility = View.GONE
            }
        }
    }

    // 移除浮窗
    fun removeFloatWindow() {
        // Acts only when the user has hidden the float window; the fragment is removed and the
        // field cleared, so a later showFloatWindow builds a new one.
        if (AppConfig.user().isFloatHidden) {
            this.floatWindowFragment?.let {
                it.setRootVisible(false)
                childFragmentManager.beginTransaction()
                    .remove(it)
                    .commit()
            }
            this.floatWindowFragment = null
        }
    }

    // 更新提醒视图
    fun updateRemindView() {
        if (!isContextAlive(activity)) {
            return
        }
        val uid = AppConfig.user().userId
        val userLevel = AppConfig.user().vipLevel()
        // The thresholds are looked up per user ID; for example, a VIP level of 3 against a
        // required level of 2 shows the reminder, and so does a bought level above its own
        // threshold.
        val requiredLevel = AppConfig.settings().requiredLevel(uid)
        val shouldRemind =
            (userLevel > requiredLevel) || (AppConfig.user().boughtLevel() > AppConfig.settings()
                .requiredBoughtLevel(uid))

        remindView?.visibility = if (shouldRemind) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, even while the fragment is hidden.
        SilentPayController.checkSilentPay(activity)

        // isVisible is false while the fragment is hidden, so a hidden tab does not reload until
        // onHiddenChanged shows it.
        if (isVisible) {
            refreshPageData()
        }
    }

    fun refreshPageData() {
        // The page type is recorded first, so work started by the loads below runs with HOME_ME
        // set.
        AppConfig.user().setPageType(PageType.HOME_ME)
        this.loadUserInfo()
        this.loadBanners()
        this.removeFloatWindow()
        this.hideRewardRemind()
        this.updateRemindView()
        // The VIP banner restarts auto-play here, and loadUserInfo starts it again after the data
        // arrives; the profile banner restarts only through showProfileBanner.
        if (this.vipBannerView != null) {
            this.vipBannerView!!.startAutoPlay(3000, 300)
        }
    }

    override fun onPause() {
        super.onPause()
        // Auto-play is stopped whenever the fragment pauses, and refreshPageData restarts it after
        // a later resume.
        profileBannerView?.stopAutoPlay()
        vipBannerView?.stopAutoPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Auto-play is stopped again here in case the fragment is destroyed without pausing first.
        GlobalEventBus.unsubscribeGlobal(this.dataChangeListener)
        profileBannerView?.stopAutoPlay()
        vipBannerView?.stopAutoPlay()
    }

}
