/*
 * Runs the app's bottom-tab home screen, which keeps five tab fragments (library 1, discover 2,
 * user 3, reward 4, theater 5) in one container and shows one at a time through switchTab,
 * updateTabColors and showFragment. Start-up goes through initData (views, intent routing, saved
 * start page, reading-record card, background tasks), onCreate (first tab and launch tracking) and
 * initEvent (MQTT binding, remote user data, record upload). handleIntent routes push or deep
 * links through WebIntentRouter, or picks a tab from extras, and is used again from onNewIntent.
 * Offline play records are grouped and uploaded in the background. The theater pager's first page
 * switches the bars to night colours and sets secure, keep-screen-on window flags.
 */
package com.pelnoren.audiobook.controller.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import androidx.core.content.ContextCompat;
import android.util.Pair;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.base.BaseUpdateActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.video.VideoActivityInit;
import com.pelnoren.audiobook.controller.fragment.homepage.HomeRewardFragment;
import com.pelnoren.audiobook.model.AdRecommendEntity;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.RechargeTypeEntity;
import com.pelnoren.audiobook.model.UserInfo;
import com.mayday.readit.R;

import app.dialog.AdRecommendDialog;
import analytics.core.DataApi;
import app.user.AccountApi;
import app.user.AppLaunchTracker;
import app.user.BrokerConfig;
import app.user.ContentInfo;
import app.user.EventReporter;
import app.user.HomePageConfig;
import app.user.LinkHandler;
import app.user.NovelApi;
import app.user.PageSource;
import app.user.PageType;
import app.user.PayInfoCache;
import app.user.PaySource;
import app.user.UserActivityApi;
import app.user.VideoApi;
import app.db.BookShelfManager;
import channel.ChannelConfig;
import app.config.AppConfig;
import app.config.UserConfig;
import app.home.discover.HomeDiscoverFragment;
import app.event2.GlobalEventBus;
import callback.FontManager;
import app.language.LanguageHelper;
import legacy.RecordDbHelper;
import app.library.LibraryFragment;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;
import app.progress.TaskState;
import app.dialog.settings.SetLanguageDialog;
import statusbar.StatusBarUtils;
import task.DelayedTask;
import task.TaskCallback;
import app.theater.HomeTheaterFragment;
import userhome.UserHomeCallback;
import util.VersionForUpdateUtil;
import user.home.UserHomeFragment;
import app.util.ActivityTracker;
import app.util.ApiErrorHandler;
import app.util.AppLogger;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.NotificationPermissionUtils;
import app.util.ParcelableCompat;
import app.util.ToastUtils;
import app.util.VibratorHelper;
import app.webintent.BookCardHolder;
import app.webintent.DeepLinkHelper;
import app.webintent.WebIntentRouter;

import party.analytics.android.sdk.annotation.TrackTitle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：
 */
@TrackTitle(title = "首页")
public class HomeActivity extends BaseUpdateActivity implements LibraryFragment.HomeCallback, UserHomeCallback, HomeRewardFragment.HostCallback, SetLanguageDialog.LanguageChangeListener, HomeTheaterFragment.OnPageSelectedListener {
    /**
     * Cached tab fragments. Each getter prefers the instance the FragmentManager holds under the
     * class-name tag, so after the activity is recreated the restored fragment replaces whatever
     * is cached here.
     */
    public HomeTheaterFragment theaterFragment;
    public HomeRewardFragment rewardFragment;
    public HomeDiscoverFragment homeFragment;
    public LibraryFragment libraryFragment;
    public UserHomeFragment userFragment;
    /**
     * Tab labels; updateTabColors greys the previous tab's label and highlights the new one. The
     * theater tab has a label but no icon field.
     */
    public BaseTextView libTab, homeTab, rewardTab,userTab, theaterTab;
    public ImageView libIcon, homeIcon, rewardIcon, userIcon;
    /**
     * remindView follows onReviewVisible; userRemindView is the user-tab dot that
     * refreshUserRemind sets.
     */
    public View remindView, userRemindView;
    /**
     * The stub is inflated on the first showReadRecord; until then readRecordHolder is null and
     * hideReadRecordPanel does nothing.
     */
    public ViewStub readRecordStub;
    public BookCardHolder readRecordHolder;
    public View bottomLayout;
    public View theaterEntry;
    /**
     * Set only once the bind in bindMqttAndLoadData delivers its binder; it is null before that,
     * after a disconnect and after releaseMqttService.
     */
    public MyMqttService mqttService;
    public ContentReceiver contentReceiver;
    public ServiceConnection mqttConnection;
    /**
     * Created in initData; bindMqttAndLoadData skips all its remote loads while this is still
     * null.
     */
    public AccountApi homeDataManager;
    /**
     * Only assigned in showAdDialog and never cleared, so once one dialog has been shown no later
     * recommendation opens another for the life of this activity.
     */
    public AdRecommendDialog adPopup;
    /**
     * Wall-clock milliseconds of the last back press that showed the exit toast; 0 makes the first
     * press always show it.
     */
    public long lastBackPressTime = 0;
    /**
     * 0 means no tab is shown yet, so the first switchTab to any valid id goes through.
     */
    public int currentTab = 0;
    /**
     * Tab value taken from the "user_fragment_tab" extra in initView or from the restored
     * "fragment_tab" state.
     */
    public int userFragmentTab;
    /**
     * True while the theater pager is on page 0; updateTabColors reads it to undo or reapply night
     * styling when leaving or entering tab 5.
     */
    public boolean nightMode = false;
    public Group rewardTipGroup;
    /**
     * Vibrates on every click routed to onContentClick.
     */
    public VibratorHelper tabTipHelper;
    /**
     * Becomes true only after the token upload succeeds, which stops checkFirebaseToken from
     * fetching a token on later resumes.
     */
    public boolean tokenRegistered = false;
    public boolean mqttStopped = false;
    /**
     * True when handleIntent opened a link; initData reads it before opening the last novel
     * automatically.
     */
    public boolean noticeOpened = false;
    /**
     * Passed to HomeDiscoverFragment.newInstance, so it only affects the discover fragment if it
     * is set before that fragment is first created.
     */
    public boolean homeFromSettings = false;
    /**
     * -1 means the window's colour has not been read yet; applyNightMode reads it once on a phone
     * so the day colour can be restored.
     */
    public int defaultNavBarColor = -1;  // 默认导航栏颜色
    /**
     * Night-mode configuration context, built lazily by applyNightMode and then reused.
     */
    public Context themeContext;

    /**
     * @param activity     活动实例，为空或正在结束时不跳转
     * @param enterTheater 是否进入剧场
     * @param scrollRanked 是否进入剧场推荐页
     */
    public static void startHome(final Activity activity, Boolean enterTheater, Boolean scrollRanked) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front and hands it this
        // intent through onNewIntent instead of stacking a second one; the caller is then
        // finished.
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("jump_to_theater", enterTheater);
        intent.putExtra("jump_to_theater_recommend", scrollRanked);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Registered while the activity is constructed, because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onLibraryResult
    );

    /**
     * Refreshes the library only for an OK result whose data carries "task_to_lib" set to true;
     * cancelled results or missing data change nothing.
     */
    private void onLibraryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                if (data.getBooleanExtra("task_to_lib", false)) {
                    refreshLibrary();
                }
            }
        }
    }

    @Override
    public void onHomeTabsVisible(boolean isShowRank) {
        switchTab(5);
        if (isShowRank) {
            HomeTheaterFragment theaterFragment = getTheaterFragment();
            theaterFragment.selectTheaterTab();
        }
    }

    /**
     * Despite its name this does not hide the bars: true sets FLAG_SECURE, which blocks
     * screenshots and display on non-secure screens, and keeps the screen on; false clears both
     * flags.
     */
    private void setFullScreen(boolean isFullscreen) {
        if (isFullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onContentClick(View view) {
        if (tabTipHelper != null) {
            tabTipHelper.vibrate();
        }
        if (view.getId() == R.id.cl_book || view.getId() == R.id.lib_tab || view.getId() == R.id.lib_icon) {
            switchTab(1);
        } else if (view.getId() == R.id.home_tab || view.getId() == R.id.home_icon || view.getId() == R.id.ll_home) {
            switchTab(2);
        } else if (view.getId() == R.id.reward_tab || view.getId() == R.id.reward_icon || view.getId() == R.id.ll_reward) {
            switchTab(4);
        } else if (view.getId() == R.id.user_tab || view.getId() == R.id.user_icon || view.getId() == R.id.ll_user) {
            switchTab(3);
        } else if (view.getId() == R.id.ll_theater) {
            switchTab(5);
        }
    }

    /**
     * Ignores null or invalid recommendations; see adPopup for why at most one dialog appears.
     */
    public final void showAdDialog(AdRecommendEntity adRecommendEntity) {
        if (adRecommendEntity != null && adRecommendEntity.isValidRecommend()) {
            if (adPopup == null) {
                adPopup = AdRecommendDialog.Companion.newInstance(this, adRecommendEntity);
                CallbackHost.attach(adPopup).show();
            }
        }
    }

    /**
     * Works only for a logged-in user, and sends the empty "key_notice_theater" fragment result
     * only when the entry changes from hidden to visible, so repeated calls do not send it again.
     */
    public final void showTheaterEntry() {
        if (AppConfig.getInstance().isLoggedIn()) {
            if (theaterEntry != null && theaterEntry.getVisibility() != View.VISIBLE) {
                theaterEntry.setVisibility(View.VISIBLE);
                getSupportFragmentManager().setFragmentResult("key_notice_theater", new Bundle());
            }
        }
    }

    /**
     * A ViewStub can be inflated only once and throws IllegalStateException the second time, so
     * this must run at most once per activity; initData calls it from two branches that exclude
     * each other.
     */
    public final void showReadRecord(ContentInfo contentInfo) {
        readRecordHolder = new BookCardHolder(readRecordStub.inflate());
        readRecordHolder.bind(contentInfo);
    }

    public void setRemindVisible(boolean isVisible) {
        if (remindView != null) {
            remindView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onUpdateFailed() {
    }

    /**
     * Does nothing when tabId is already shown. The colours are updated first because
     * updateTabColors needs currentTab to still hold the old tab. currentTab changes, and the
     * fragment is shown, only when a fragment was found for the id. Every real switch also
     * refreshes the user-tab dot over the network.
     */
    public final void switchTab(int tabId) {
        if (currentTab == tabId) {
            return;
        }
        updateTabColors(tabId);
        String tag = "";
        Fragment targetFragment = null;
        switch (tabId) {
            case 1:
                targetFragment = getLibraryFragment();
                tag = LibraryFragment.class.getName();
                hideReadRecordPanel();
                break;
            case 2:
                targetFragment = getHomeFragment();
                tag = HomeDiscoverFragment.class.getName();
                break;
            case 3:
                targetFragment = getUserFragment();
                tag = UserHomeFragment.class.getName();
                break;
            case 4:
                targetFragment = getRewardFragment();
                tag = HomeRewardFragment.class.getName();
                // Opening the reward tab clears its tip and the stored reward status, which in
                // turn affects the dot that refreshUserRemind shows.
                rewardTipGroup.setVisibility(View.GONE);
                AppConfig.getFetchedSettings().resetRewardStatus();
                break;
            case 5:
                targetFragment = getTheaterFragment();
                tag = HomeTheaterFragment.class.getName();
                break;
        }
        if (targetFragment != null) {
            currentTab = tabId;
            showFragment(targetFragment, tag);
            refreshUserRemind();
        }
    }

    /**
     * Greys the outgoing tab (currentTab) and then highlights tabId, so it must run before
     * currentTab is overwritten. For example, from 5 to 1 in night mode it first restores day
     * styling and window flags, then greys the theater label and highlights the library.
     */
    public final void updateTabColors(int tabId) {
        if (currentTab == tabId) {
            return;
        }
        // applyNightMode(false) greys all four icon tabs, which is why it runs before the switch
        // below that highlights the target.
        if (currentTab == 5 && nightMode) {
            applyNightMode(false);
            setFullScreen(false);
        }
        switch (currentTab) {
            case 1:
                libIcon.setImageResource(R.drawable.mainmenu_library_grey_48);
                libTab.setTextColor(ContextCompat.getColor(this, R.color.color_black_to_white_20));
                break;
            case 2:
                homeIcon.setImageResource(R.drawable.mainmenu_discover_grey_48);
                homeTab.setTextColor(ContextCompat.getColor(this, R.color.color_black_to_white_20));
                break;
            case 3:
                userIcon.setImageResource(R.drawable.mainmenu_me_grey_48);
                userTab.setTextColor(ContextCompat.getColor(this, R.color.color_black_to_white_20));
                break;
            case 4:
                rewardIcon.setImageResource(R.drawable.public_icn_sign_grey);
                rewardTab.setTextColor(ContextCompat.getColor(this, R.color.color_black_to_white_20));
                break;
            case 5:
                theaterTab.setTextColor(ContextCompat.getColor(this, R.color.color_black_to_white_20));
                break;
        }
        switch (tabId) {
            case 1:
                libIcon.setImageResource(R.drawable.mainmenu_library_main_48);
                libTab.setTextColor(ContextCompat.getColor(this, R.color.color_ff3c7e));
                break;
            case 2:
                homeIcon.setImageResource(R.drawable.mainmenu_discover_main_48);
                homeTab.setTextColor(ContextCompat.getColor(this, R.color.color_ff3c7e));
                break;
            case 3:
                userIcon.setImageResource(R.drawable.mainmenu_me_main_48);
                userTab.setTextColor(ContextCompat.getColor(this, R.color.color_ff3c7e));
                break;
            case 4:
                rewardIcon.setImageResource(R.drawable.public_icn_sign_pink);
                rewardTab.setTextColor(ContextCompat.getColor(this, R.color.color_ff3c7e));
                break;
            case 5:
                theaterTab.setTextColor(ContextCompat.getColor(this, R.color.color_c246ff));
                // Entering the theater while its pager was last on page 0 brings back the night
                // bars and window flags that were dropped when the user left it.
                if (nightMode) {
                    applyNightMode(true);
                    setFullScreen(true);
                }
                break;
        }
    }

    /**
     * Activity 是否处于前台
     */
    public boolean resumed = false;

    /**
     * Shows the library tab, scrolls it to its books section when the book tab is enabled, and
     * hides the reading-record card.
     */
    public final void refreshLibrary() {
        switchTab(1);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LibraryFragment.class.getName());
        if (fragment instanceof LibraryFragment) {
            LibraryFragment libraryFragment = (LibraryFragment) fragment;
            if (VersionForUpdateUtil.isBookTabEnabled()) {
                libraryFragment.scrollToBooks();
            }
        }
        hideReadRecordPanel();
    }

    public final void switchToRewardTab() {
        switchTab(4);
    }

    /**
     * homeFromSettings is set before switchTab so that a discover fragment created by this switch
     * gets true; the field homeFragment was filled by getHomeFragment during the switch.
     */
    private void openHomeFromIntent() {
        homeFromSettings = true;
        switchTab(2);
        HomeDiscoverFragment homeFragment = this.homeFragment;
        if (homeFragment != null) {
            homeFragment.showRankPage();
        }
    }

    /**
     * Opens the discover tab on its discover page rather than the ranking page that
     * openHomeFromIntent selects.
     */
    private void showHomeTab() {
        switchTab(2);
        HomeDiscoverFragment homeFragment = this.homeFragment;
        if (homeFragment != null) {
            homeFragment.showDiscoverPage();
        }
    }
    /**
     * Set from intent extras by handleIntent, both forced false when reels are disabled, and set
     * by enableTheaterMode. jumpToTheaterRecommend also becomes the creation argument of the
     * theater fragment and skips loadUserConfig and the reading-record card.
     */
    public boolean jumpToTheater = false;
    public boolean jumpToTheaterRecommend = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        if (jumpToTheater) {
            onHomeTabsVisible(false);
            AppLaunchTracker.INSTANCE.triggerAppLaunch(jumpToTheaterRecommend ? PageSource.VIDEO_RECOMMEND : PageSource.VIDEO_HOME, null);
        } else {
            switchTab(2);
            AppLaunchTracker.INSTANCE.triggerAppLaunch(PageSource.FIRST_PAGE, null);
        }
        AppLogger.logDebug("log_home", "onCreate--->");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 means no tab was saved; otherwise the saved tab is shown again after recreation.
        int position = savedInstanceState.getInt("fragment_tab", -1);
        if (position != -1) {
            userFragmentTab = position;
            switchTab(position);
        }
    }

    /**
     * Returns true when it navigated somewhere, which tells initData not to apply the saved start
     * page. Each extra it uses is written back as false, -1 or an empty string, so the same
     * intent, for example getIntent after recreation, does not fire again.
     */
    public Boolean handleIntent(Intent intent, boolean isNewIntent) {
        if (isNewIntent && intent.getIntExtra("user_fragment_tab", -1) == 2) {
            onHomeReturn();
            return Boolean.TRUE;
        }
        noticeOpened = false;
        String deepLink = intent.getStringExtra("notice");
        jumpToTheater = intent.getBooleanExtra("jump_to_theater", false);
        jumpToTheaterRecommend = intent.getBooleanExtra("jump_to_theater_recommend", false);
        if (!ApiErrorHandler.isReelsEnabled()) {
            jumpToTheater = false;
            jumpToTheaterRecommend = false;
        }
        intent.putExtra("jump_to_theater", false);
        intent.putExtra("jump_to_theater_recommend", false);
        WebIntentRouter.Builder builder;
        // A "notice" link in the intent takes priority and drops any pending builder; without one,
        // a builder left pending by DeepLinkHelper is used instead.
        if (TextUtils.isEmpty(deepLink)) {
            builder = DeepLinkHelper.takePendingBuilder(this);
        } else {
            DeepLinkHelper.clearPending();
            builder = (new WebIntentRouter.Builder(this)).setLink(deepLink).setLinkEncoded(false).setPushNotice(true);
            intent.putExtra("notice", "");
        }
        Boolean result = false;
        if (builder != null) {
            WebIntentRouter router = builder.build();
            // tryOpen returns a Boolean, and Boolean.TRUE.equals turns a null result into false.
            result = Boolean.TRUE.equals(router.tryOpen());
            noticeOpened = result;
            if (result) {
                if (router.isBrowserMode()) {
                    AppLaunchTracker.INSTANCE.triggerAppLaunch(PageSource.NOVEL_DETAIL_PAGE, builder.getNovelId());
                } else {
                    AppLaunchTracker.INSTANCE.triggerAppLaunch(PageSource.OTHER_PAGE, null);
                }
                LinkHandler handler = new LinkHandler(this);
                handler.dispatchLink(builder, router);
            }
        } else {
            // With no link, "intent_jump_page" 1 opens the discover ranking page and 2 the reward
            // tab; any other value goes to the theater only when jumpToTheater is set. For
            // example, an extra of 2 shows tab 4 and returns true.
            int jumpPage = intent.getIntExtra("intent_jump_page", -1);
            switch (jumpPage) {
                case 1:
                    openHomeFromIntent();
                    result = true;
                    break;
                case 2:
                    switchToRewardTab();
                    result = true;
                    break;
                default:
                    if (jumpToTheater) {
                        onHomeTabsVisible(false);
                        result = true;
                    }
                    break;
            }
            intent.putExtra("intent_jump_page", -1);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // The card is hidden whenever the activity leaves the foreground.
        hideReadRecordPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        // The notification prompt appears at most once per install, because the shown flag is
        // saved before the dialog is displayed, and only while notifications are off.
        if (!AppConfig.getUserConfig().isNotificationPromptShown() && !NotificationPermissionUtils.areNotificationsEnabled(this)) {
            AppConfig.getUserConfig().setNotificationPromptShown(true);
            CallbackHost.createTwoButtons(DialogType.UnCancelable, this,
                            R.string.turn_on_notification_tip,
                            R.string.turn_on, this::openNotificationSettings,
                            R.string.cancel, null)
                    .show();
        }
        // Staying on the reward tab counts as having seen it, so its stored status is reset before
        // the tip group reads it.
        if (currentTab == 4) {
            AppConfig.getFetchedSettings().resetRewardStatus();
        }
        rewardTipGroup.setVisibility(AppConfig.getFetchedSettings().isRewardRemindShown() ? View.VISIBLE : View.GONE);
        checkFirebaseToken();
        refreshUserRemind();
        // The language context wrap is delayed by 500 ms.
        new DelayedTask(0, (task, what, args) -> bindAppEvents(task, what, args)).executeDelayed(500L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so onRestoreInstanceState can read it back under the same key.
        outState.putInt("fragment_tab", currentTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on every resume until a token upload has succeeded.
     */
    public void checkFirebaseToken() {
        if (!tokenRegistered) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener((task -> onFirebaseToken(task)));
        }
    }

    public final void onFirebaseToken(Task<String> task) {
        // A failed token fetch is dropped; the next onResume asks again.
        if (!task.isSuccessful()) {
            return;
        }
        String token = (String) task.getResult();
        AppLogger.logDebug("FirebaseMessageTokenHome---", token);
        registerPushToken(token);
    }

    /**
     * Hides every other fragment the manager holds, then adds the target under its tag the first
     * time or shows it again later. commitAllowingStateLoss lets a switch after
     * onSaveInstanceState go through instead of throwing, at the cost of that change not being
     * saved; any exception is swallowed and the tab stays as it was.
     */
    public final void showFragment(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        try {
            for (Fragment frag : manager.getFragments()) {
                if (frag != fragment) {
                    transaction.hide(frag);
                }
            }
            if (!fragment.isAdded()) {
                transaction.add(R.id.rootView, fragment, tag);
            } else {
                transaction.show(fragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds the MQTT service and then loads user info, fonts and ad recommendations through
     * homeDataManager. The broker connects only if the service is already bound when user info
     * arrives, the config exists and has topics; the content receiver is registered only in that
     * case.
     */
    public final void bindMqttAndLoadData() {
        if (mqttService == null) {
            mqttConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    MyMqttService.LocalBinder binder = (MyMqttService.LocalBinder) service;
                    mqttService = binder.getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mqttService = null;
                }
            };
            bindService(new Intent(BaseApplication.getAppContext(), MyMqttService.class), mqttConnection, Context.BIND_AUTO_CREATE);
        }
        if (homeDataManager != null) {
            homeDataManager.loadUserInfo(this, true, false, new AccountApi.UserInfoListener() {
                @Override
                public void onUserInfoLoaded(UserInfo userInfo, boolean fromRemote) {
                    // The server flag is stored as 1 or 0; a failed load stores 1.
                    AppConfig.getUserConfig().setVideoHomeHidden(userInfo.isHideVideoHome()?1:0);
                    showTheaterEntry();
                    BrokerConfig brokerConfig = userInfo.getMqttConfig();
                    if (mqttService != null && brokerConfig != null && !ListUtils.isCollectionEmpty(brokerConfig.getTopics())) {
                        mqttService.connect(brokerConfig);
                        registerContentReceiver();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    AppConfig.getUserConfig().setVideoHomeHidden(1);
                }
            });
            homeDataManager.loadSettings(this, new AccountApi.SettingsListener() {
                @Override
                public void onSettingsLoaded(List fonts) {
                    FontManager.INSTANCE.updateFonts(fonts, false);
                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
            homeDataManager.loadAdRecommend(this, new AccountApi.AdRecommendListener() {
                @Override
                public void onRecommend(AdRecommendEntity adRecommendEntity) {
                    showAdDialog(adRecommendEntity);
                }

                @Override
                public void onResult(int code, String message) {

                }
            });
        }
    }

    /**
     * Fetches recommendations and saves them to the bookshelf store, replacing the null list that
     * initData saved on a fresh start.
     */
    public final void loadUserConfig() {
        new VideoApi().fetchRecommends(this, new VideoApi.RecommendCallback() {
            @Override
            public void onLoaded(HomePageConfig config) {
                BookShelfManager.getInstance().saveRecommendList(config.getRecommends());
            }

            @Override
            public void onResult(int code, String message) {

            }
        });
    }

    /**
     * Listens for local broadcasts with the MQTT content action; ContentReceiver handles them.
     */
    public final void registerContentReceiver() {
        contentReceiver = new ContentReceiver();
        IntentFilter filter = new IntentFilter("com.pelnoren.audiobook.app.mqtt.content");
        LocalBroadcastManager.getInstance(this).registerReceiver(contentReceiver, filter);
    }

    public final void hideReadRecordPanel() {
        if (readRecordHolder != null) {
            readRecordHolder.hideCard(false);
        }
    }

    /**
     * Unbinds and unregisters, then nulls all three fields, so a second call (language change
     * followed by onDestroy) skips both steps instead of unbinding twice, which the platform
     * rejects with IllegalArgumentException.
     */
    public final void releaseMqttService() {
        if (mqttConnection != null) {
            unbindService(mqttConnection);
        }
        if (contentReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentReceiver);
        }
        mqttConnection = null;
        mqttService = null;
        contentReceiver = null;
    }

    public final void openNotificationSettings() {
        NotificationPermissionUtils.openNotificationSettings(this);
    }

    public final void startUploadTask() {
        new DelayedTask(0, (task, what, args) -> uploadPlayRecords(task, what, args)).execute();
    }

    /**
     * The pending pair holds record ids first and JSON record strings second. Every string is
     * parsed into one array and sent in one event, with the ids passed to UploadCallback. One
     * malformed string throws JSONException and drops the whole batch, and an empty list sends
     * nothing.
     */
    public final void uploadPlayRecords(DelayedTask task, int what, Object[] args) {
        try {
            Pair result = BookShelfManager.getInstance().getPendingUpload();
            if (result != null) {
                List<String> recordIds = (List<String>) result.first;
                List<String> records = (List<String>) result.second;
                JSONArray jsonArray = new JSONArray();
                if (!ListUtils.isCollectionEmpty(records)) {
                    for (String record : records) {
                        JSONObject obj = new JSONObject(record);
                        jsonArray.put(obj);
                    }
                    AppLogger.logDebug("log_xxx", jsonArray.toString());
                    EventReporter.getInstance().sendEvent(jsonArray.toString(), new UploadCallback(this, recordIds));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every tracked activity, then this one.
     */
    public final void exitApp() {
        ActivityTracker.finishAll();
        finish();
    }

    /**
     * 更新个人主页红色小点
     */
    public void refreshUserRemind() {
        // The dot shows when the daily or total show count is above its limit for the current
        // date, or when a reward remind is pending. The failure path applies the same rule to the
        // counts saved earlier and toasts a non-empty error; for example, a daily count of 3
        // against a limit of 2 shows the dot.
        new UserActivityApi().loadNoticeCount(this, new UserActivityApi.NoticeCountCallback() {
            @Override
            public void onSuccess(int pendingCount, int reminderCount) {
                UserConfig config = AppConfig.getUserConfig();
                config.saveNoticeCounts(pendingCount, reminderCount);
                if (config.getDailyShowCount() > AppConfig.getFetchedSettings().getDailyLimit(config.getCurrentDate())
                        || config.getTotalShowCount() > AppConfig.getFetchedSettings().getTotalLimit(config.getCurrentDate())) {
                    userRemindView.setVisibility(View.VISIBLE);
                } else if (AppConfig.getFetchedSettings().isRewardRemindShown()) {
                    userRemindView.setVisibility(View.VISIBLE);
                } else {
                    userRemindView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showText(errorMessage);
                }
                String date = AppConfig.getUserConfig().getCurrentDate();
                if (AppConfig.getUserConfig().getDailyShowCount() > AppConfig.getFetchedSettings().getDailyLimit(date)
                        || AppConfig.getUserConfig().getTotalShowCount() > AppConfig.getFetchedSettings().getTotalLimit(date)) {
                    userRemindView.setVisibility(View.VISIBLE);
                } else if (AppConfig.getFetchedSettings().isRewardRemindShown()) {
                    userRemindView.setVisibility(View.VISIBLE);
                } else {
                    userRemindView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void uploadReadingProgress() {
        // Builds [{novelId, chapters:[{chapterIdx, playTime}]}] from the stored records, taking
        // the novel id from getDownloadedCount, the chapter index from getTotalCount and the play
        // time from getStartTime. Null entries are skipped, and novelId starts at 0 until the
        // first record.
        ArrayList states = BookShelfManager.getInstance().getPlayRecords();
        if (!ListUtils.isCollectionEmpty(states)) {
            int novelId;
            int size = states.size();
            novelId = 0;
            JSONArray novelArray = new JSONArray();
            JSONArray chapterArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                TaskState state = (TaskState) states.get(i);
                if (state == null) {
                    continue;
                }
                // Records are grouped by the id from getDownloadedCount, so they must arrive
                // sorted by that id; a record of another id closes the group of the records before
                // it, and the last group is closed after the loop. For ids 5,5,7 the first two
                // chapters go under novel 5 and the third under novel 7.
                if (novelId != state.getDownloadedCount() && chapterArray.length() > 0) {
                    putNovelChapters(novelArray, novelId, chapterArray);
                    chapterArray = new JSONArray();
                }
                novelId = state.getDownloadedCount();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("chapterIdx", state.getTotalCount());
                    jsonObject.put("playTime", state.getStartTime());
                    chapterArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closes the last group, which the loop never closes itself.
            if (chapterArray.length() > 0) {
                putNovelChapters(novelArray, novelId, chapterArray);
            }
            // Queues task 258 with the array as its only argument only when at least one novel was
            // built.
            if (novelArray.length() > 0) {
                new DelayedTask(258, taskCallback, novelArray).executeAsync();
            }
        }
    }

    /**
     * Appends one novel object; a JSONException is printed and that novel is left out.
     */
    private static void putNovelChapters(JSONArray novelArray, int novelId, JSONArray chapterArray) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("novelId", novelId);
            jsonObject.put("chapters", chapterArray);
            novelArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void uploadOfflineRecords(JSONArray array) {
        // Clears the offline records only after the server accepts the upload; on error nothing is
        // cleared.
        new NovelApi().uploadPlayData(this, array.toString(), new NovelApi.UploadPlayCallback() {
            @Override
            public void onPlayDataUploaded() {
                new DelayedTask(0, (task, what, args) -> clearUploadedRecords(task, what, args)).execute();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    private static void clearUploadedRecords(DelayedTask task, int what, Object[] args) {
        BookShelfManager.getInstance().clearOfflineRecords();
    }

    /**
     * 继续阅读
     */
    public final void openReadingPage(DelayedTask task, int what, Object[] args) {
        // Does nothing when no last novel is stored. The pay source is set to app launch before
        // the reader opens, and the last read time is cast to int.
        NovelInfo novelInfo = BookShelfManager.getInstance().getLastNovel();
        if (novelInfo != null) {
            AppConfig.getUserConfig().setPaySource(PaySource.APP_LAUNCH, "");
            ReadActivity.startReadActivity(this, novelInfo.getNovelId(), novelInfo.getLastChapterIdx(), (int) novelInfo.getLastReadTime(), "systemStart");
        }
    }

    @Override
    public void initEvent() {
        // An unknown package with a logged-in user forces the reward remind on.
        if (!ChannelConfig.isKnownPackage() && AppConfig.getUserConfig().isLoggedIn()) {
            AppConfig.getFetchedSettings().setRewardRemindShown(true);
        }
        postAppInit();
        AppLogger.logDebug("log_home", "initData--->");
        // MQTT and remote loads run only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            bindMqttAndLoadData();
        }
        if (!jumpToTheaterRecommend) {
            loadUserConfig();
        }
        // Starts the play-record upload on every call.
        startUploadTask();
    }

    /**
     * Runs trimApplicationCache after 100 ms; despite its name that method calls initAds on the
     * application when it is a BaseApplication.
     */
    public final void postAppInit() {
        new DelayedTask(0, (task, what, args) -> trimApplicationCache(task, what, args)).executeDelayed(100L);
    }

    public final void trimApplicationCache(DelayedTask task, int what, Object[] args) {
        Application app = getApplication();
        if (app instanceof BaseApplication) {
            ((BaseApplication) app).initAds();
        }
    }

    @Override
    public void initData() {
        // Every view field is bound here, and updateTabColors and switchTab dereference them, so
        // no tab switch may happen before this runs.
        setContentView(R.layout.activity_home_layout);
        VideoActivityInit.Companion.init(BaseApplication.getAppContext());
        homeTab = findViewById(R.id.home_tab);
        libTab = findViewById(R.id.lib_tab);
        userTab = findViewById(R.id.user_tab);
        rewardTab = findViewById(R.id.reward_tab);
        theaterTab = findViewById(R.id.theater_tab);
        homeIcon = findViewById(R.id.home_icon);
        libIcon = findViewById(R.id.lib_icon);
        userIcon = findViewById(R.id.user_icon);
        rewardIcon = findViewById(R.id.reward_icon);
        remindView = findViewById(R.id.remind_view);
        userRemindView = findViewById(R.id.user_remind_view);
        rewardTipGroup = findViewById(R.id.group_reward_tip);
        theaterEntry = findViewById(R.id.ll_theater);
        readRecordStub = findViewById(R.id.vs_read_record);
        bottomLayout = findViewById(R.id.bottom_layout);
        findViewById(R.id.cl_book).setOnClickListener(clickListener);
        View homeTabLayout = findViewById(R.id.ll_home);
        // The discover tab layout is clickable and visible only when the book tab is enabled;
        // otherwise it is hidden.
        if (homeTabLayout != null) {
            boolean isHomeEnabled = VersionForUpdateUtil.isBookTabEnabled();
            if (isHomeEnabled) {
                homeTabLayout.setOnClickListener(clickListener);
                homeTabLayout.setVisibility(View.VISIBLE);
            } else {
                homeTabLayout.setVisibility(View.GONE);
            }
        }
        findViewById(R.id.ll_user).setOnClickListener(clickListener);
        findViewById(R.id.ll_reward).setOnClickListener(clickListener);

        theaterEntry.setOnClickListener(clickListener);
        AppConfig.getUserConfig().setVideoHomeHidden(AppConfig.getUserConfig().getVideoHomeHidden());
        showTheaterEntry();
        // On a fresh start the saved recommendations and pay cache are cleared, and when the
        // intent navigates nowhere the "setting_enter_config" extra picks the start. Video home or
        // recommend enters theater mode. OTHER_PAGE uses the saved page type: reading opens the
        // last novel unless a link was opened, any type other than home discover enters theater
        // mode, and with no saved type theater mode is used only when the book tab is disabled.
        if (savedInstanceState == null) {
            BookShelfManager.getInstance().saveRecommendList(null);
            PayInfoCache.INSTANCE.clear();
            if (!handleIntent(getIntent(), false)) {
                String enterSettingsTab = getIntent().getStringExtra("setting_enter_config");
                PageSource pageSource = PageSource.Companion.fromValue(enterSettingsTab);
                if (pageSource == PageSource.VIDEO_HOME || pageSource == PageSource.VIDEO_RECOMMEND) {
                    jumpToTheaterRecommend = (pageSource == PageSource.VIDEO_RECOMMEND);
                    enableTheaterMode();
                } else if (pageSource ==PageSource.OTHER_PAGE) {
                    int startPage = AppConfig.getUserConfig().getSavedPageType();
                    PageType page = PageType.Companion.fromCode(startPage);
                    if (page != null) {
                        if (page == PageType.READING) {
                            if (!noticeOpened) {
                                AppLaunchTracker.INSTANCE.triggerAppLaunch(PageSource.READING_PAGE, null);
                                new DelayedTask(0, this::openReadingPage).execute();
                            }
                        } else if (page != PageType.HOME_DISCOVER) {
                            enableTheaterMode();
                        }
                    } else if (!VersionForUpdateUtil.isBookTabEnabled()) {
                        enableTheaterMode();
                    }
                }
            }
            // The reading-record card appears only for a playable record; a video record also
            // needs a logged-in user, and otherwise the saved record is cleared.
            if (!jumpToTheaterRecommend) {
                String recordJson = AppConfig.getUserConfig().getReadRecordJson();
                if (!TextUtils.isEmpty(recordJson)) {
                    ContentInfo record = new ContentInfo(recordJson);
                    if (record.isPlayable() && readRecordStub != null) {
                        if (!record.hasVideo()) {
                            showReadRecord(record);
                        } else if (AppConfig.getInstance().isLoggedIn()) {
                            showReadRecord(record);
                        } else {
                            AppConfig.getUserConfig().clearReadRecord();
                        }
                    }
                }
            }
        }
        // Created after intent routing; bindMqttAndLoadData depends on it being set.
        homeDataManager = new AccountApi();
        // 迁移旧记录库、上报播放进度、删除旧支付库
        new DelayedTask(256, taskCallback).execute();
        new DelayedTask(257, taskCallback).execute();
        new DelayedTask(259, taskCallback).execute();
        tabTipHelper = new VibratorHelper(this);


    }

    /**
     * 后台任务分发
     */
    public final void runBackgroundTask(DelayedTask task, int what, Object[] args) {
        switch (what) {
            case 256:
                File dbFile = new File(getFilesDir().getParentFile() + File.separator + "databases", "record.db");
                if (dbFile.exists()) {
                    RecordDbHelper helper = new RecordDbHelper(this);
                    List taskStates = helper.queryRecords("");
                    BookShelfManager.getInstance().importRecords(taskStates);
                    dbFile.delete();
                    File journalFile = new File(getFilesDir().getParentFile() + File.separator + "databases", "record.db-journal");
                    if (journalFile.exists()) {
                        journalFile.delete();
                    }
                }
                break;
            case 257:
                uploadReadingProgress();
                break;
            case 258:
                uploadOfflineRecords((JSONArray) args[0]);
                break;
            case 259:
                String dbPath = getFilesDir().getParentFile() + File.separator + "databases";
                File oldPayDb = new File(dbPath, "pay.db");
                if (oldPayDb.exists()) {
                    oldPayDb.delete();
                }
                break;
        }
    }

    /**
     * Initialised when the activity is constructed, so initData and uploadReadingProgress can pass
     * it to DelayedTask.
     */
    public final TaskCallback taskCallback = (task,what,args)-> {
        runBackgroundTask(task,what,args);
    };

    public final void bindAppEvents(DelayedTask task, int what, Object[] args) {
        LanguageHelper.getInstance().wrapContext(this);
    }

    /**
     * Works only for a logged-in user: it shows the theater entry and sets jumpToTheater for
     * onCreate to act on.
     */
    public final void enableTheaterMode() {
        if (AppConfig.getInstance().isLoggedIn()) {
            showTheaterEntry();
            jumpToTheater = true;
        }
    }

    public final void registerPushToken(String token) {
        // The push token also becomes the analytics user id. An upload error leaves
        // tokenRegistered false so the next resume tries again.
        DataApi.getDefaultInstance().setUserIdAsync(token);
        new NovelApi().uploadFcmToken(this, token, new NovelApi.FcmTokenCallback() {

            @Override
            public void onTokenUploaded() {
                tokenRegistered = true;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                tokenRegistered = false;
            }
        });
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // -1 when the intent has no "user_fragment_tab" extra.
        if (intent != null) {
            userFragmentTab = intent.getIntExtra("user_fragment_tab", -1);
        }
    }

    @Override
    public void onLanguageChanged() {
        releaseMqttService();
        mqttStopped = true;
    }

    @Override
    public void applySystemBarStyle() {
        // Uses light-status-bar styling on phones and not on tablets.
        StatusBarUtils.setLightStatusBar(this, !DeviceUtil.isPad(this));
    }

    /**
     * The night context overrides uiMode with UI_MODE_NIGHT_YES, so colour and drawable resources
     * with night qualifiers resolve to dark values. On phones the navigation and status bars
     * change too, and the day navigation colour read once is restored later. Because -1 is also
     * opaque white (0xFFFFFFFF), a white default is read again on each call and R.color.white is
     * used in its place.
     */
    public void applyNightMode(boolean isNightTheme) {
        if (isNightTheme && themeContext == null) {
            Configuration configuration = new Configuration();
            configuration.uiMode = Configuration.UI_MODE_NIGHT_YES;
            themeContext = createConfigurationContext(configuration);
        }
        Context context = (isNightTheme && themeContext != null) ? themeContext : this;
        if (!DeviceUtil.isPad(this)) {
            if (defaultNavBarColor == -1) {
                defaultNavBarColor = getWindow().getNavigationBarColor();
            }
            int navBarColor = isNightTheme ? ContextCompat.getColor(this, R.color.color_1c1c27) : defaultNavBarColor;
            if (navBarColor == -1) {
                navBarColor = ContextCompat.getColor(this, R.color.white);
            }
            getWindow().setNavigationBarColor(navBarColor);
            StatusBarUtils.setLightStatusBar(this, !isNightTheme);
        }
        // Greys all four icon tabs and repaints the bar background in the chosen context; the
        // theater label is left alone, and updateTabColors highlights the target tab afterwards.
        if (context != null) {
            int bgColor = ContextCompat.getColor(context, R.color.color_white_to_1c1c27);
            bottomLayout.setBackgroundColor(bgColor);

            int color = ContextCompat.getColor(context, R.color.color_black_to_white_20);
            libTab.setTextColor(color);
            homeTab.setTextColor(color);
            rewardTab.setTextColor(color);
            userTab.setTextColor(color);

            libIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mainmenu_library_grey_48));
            homeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mainmenu_discover_grey_48));
            rewardIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.public_icn_sign_grey));
            userIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mainmenu_me_grey_48));
        }
    }

    /**
     * 剧场页切换通知
     */
    @Override
    public void onPageSelected2(int position) {
        // Page 0 of the theater pager turns night mode on and hides the reading-record card; any
        // other page turns it off and clears the window flags.
        nightMode =(position==0);
        applyNightMode(nightMode);
        if(nightMode){
            hideReadRecordPanel();
            setFullScreen(true);
        }else{
           setFullScreen(false);
        }
    }
    public final HomeDiscoverFragment getHomeFragment(){
        // Looks up the fragment by its class-name tag first; only when none is attached is one
        // created, and then only once, with homeFromSettings as it is at that moment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeDiscoverFragment.class.getName());
        if(fragment instanceof HomeDiscoverFragment){
            homeFragment = (HomeDiscoverFragment) fragment;
        }else{
            synchronized (HomeDiscoverFragment.class){
                if(homeFragment ==null){
                    homeFragment = HomeDiscoverFragment.newInstance(homeFromSettings);
                }
            }
        }
        return homeFragment;
    }
    public final UserHomeFragment getUserFragment(){
        // Same lookup-then-create-once rule as getHomeFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UserHomeFragment.class.getName());
        if(fragment instanceof UserHomeFragment){
            userFragment = (UserHomeFragment) fragment;
        }else{
            synchronized (UserHomeFragment.class){
                if(userFragment ==null){
                    userFragment = new UserHomeFragment();
                }
            }
        }
        return userFragment;
    }
    public final LibraryFragment getLibraryFragment(){
        // Same lookup-then-create-once rule as getHomeFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LibraryFragment.class.getName());
        if(fragment instanceof LibraryFragment){
            libraryFragment = (LibraryFragment) fragment;
        }else{
            synchronized (LibraryFragment.class){
                if(libraryFragment==null){
                    libraryFragment = new LibraryFragment();
                }
            }
        }
        return libraryFragment;
    }
    public final HomeRewardFragment getRewardFragment(){
        // Same lookup-then-create-once rule as getHomeFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeRewardFragment.class.getName());
        if(fragment instanceof HomeRewardFragment){
            rewardFragment = (HomeRewardFragment) fragment;
        }else{
            synchronized (HomeRewardFragment.class){
                if(rewardFragment==null){
                    rewardFragment = new HomeRewardFragment();
                }
            }
        }
        return rewardFragment;
    }
    public final HomeTheaterFragment getTheaterFragment(){
        // jumpToTheaterRecommend is read only when the fragment is first created; later changes to
        // the flag do not reach an existing fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeTheaterFragment.class.getName());
        if(fragment instanceof HomeTheaterFragment){
            theaterFragment = (HomeTheaterFragment) fragment;
        }else{
            synchronized (HomeTheaterFragment.class){
                if(theaterFragment==null){
                    theaterFragment = HomeTheaterFragment.Companion.newInstance(jumpToTheaterRecommend);
                }
            }
        }
        return theaterFragment;
    }

    @Override
    public void onHomeReturn() {
        showHomeTab();
    }

    @Override
    public void onChapterRequested() {
        refreshLibrary();
    }

    @Override
    public void onRewardRemindClick() {
        // The tip and stored status are cleared before refreshUserRemind so the dot reflects the
        // reset.
        rewardTipGroup.setVisibility(View.GONE);
        AppConfig.getFetchedSettings().resetRewardStatus();
        refreshUserRemind();
        switchTab(4);
    }

    @Override
    public void onHomeTabsVisibleNone() {

    }

    @Override
    public void onClaimed() {

    }

    @Override
    public void onEditModeChanged(boolean enabled) {

    }

    @Override
    public void onUpdateCanceled() {

    }

    @Override
    public void onRewardGranted(int coinAmount, int rewardType) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms exit the app. A press at 0 ms shows the toast, a second
        // at 1500 ms exits, while one at 2500 ms shows the toast again and restarts the window.
        // The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {  // 2秒内没有点击过
                ToastUtils.showText(getString(R.string.exitapp));
                lastBackPressTime = System.currentTimeMillis();
            } else {  // 2秒内点击过，则退出
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        AppLogger.logDebug("log_home", "finish--->");
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug("log_home", "onDestroy--->" + (ActivityTracker.getTopActivity() == null));
        AppLogger.logDebug("log_home", "onDestroy isBackground--->" + !ActivityTracker.isAppForeground());
        releaseMqttService();
        super.onDestroy();
        if (ActivityTracker.getTopActivity() == null) {
            System.exit(0);
            VideoActivityInit.Companion.release();
        }
    }

    @Override
    public void onReviewVisible(boolean visible) {
        setRemindVisible(visible);
    }

    /**
     * Handles local MQTT broadcasts by their "data_type" extra. "ADJUST_RECOMMEND" tries to show
     * an ad dialog under the adPopup once-only rule. "PAYMENT_SUCCESS" posts global event 2 only
     * when the recharge entity says so. A null or unknown type is ignored.
     */
    public class ContentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("data_type");
            if (type == null) {
                return;
            }
            switch (type) {
                case "ADJUST_RECOMMEND":
                    AdRecommendEntity adRecommendEntity = (AdRecommendEntity) ParcelableCompat.getParcelableExtra(intent, "data_content", AdRecommendEntity.class);
                    showAdDialog(adRecommendEntity);
                    break;
                case "PAYMENT_SUCCESS":
                    RechargeTypeEntity rechargeTypeEntity = (RechargeTypeEntity) ParcelableCompat.getParcelableExtra(intent, "data_content", RechargeTypeEntity.class);
                    if (rechargeTypeEntity != null && rechargeTypeEntity.isMeldeLor()) {
                        GlobalEventBus.postGlobal(2);
                    }
                    break;
            }
        }
    }
}
