/*
 * Launch screen that picks the first real screen. onCreate installs the system splash, goes
 * fullscreen, prepares the deferred-deep-link preferences, starts the Facebook SDK and opens a
 * Branch session for the launch intent. initData records startTime and fetches settings, then
 * routes in one of two ways. A logged-in user goes straight to postNavigateDelayed. Otherwise
 * checkPolicy attempts a device login first, and a new user may get a default preference.
 * Navigation waits until 2000 ms have passed since startTime, runs through SplashHandler, and
 * goToNextScreen then opens the preference, home or login screen.
 */
package com.pelnoren.audiobook.controller.activity.logo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.mayday.readit.R;

import statusbar.StatusBarUtils;

import app.util.ActivityTracker;

import app.config.AppConfig;
import app.config.UserConfig;


import androidx.core.splashscreen.SplashScreen;

import java.lang.ref.WeakReference;

import com.google.android.gms.tasks.Task;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

import app.user.AccountApi;
import app.user.AppLaunchTracker;
import app.user.HomePageData;
import app.user.NovelApi;
import app.user.PageSource;
import app.user.UserActivityApi;

import app.core.AppInfo;
import app.core.DeviceInfo;

import app.webintent.DeepLinkHelper;


@TrackTitle(title = "启动页")
public class LogoActivity extends BaseActivity {

    /**
     * Watched only between onStart and onStop; each change is reported through
     * DeepLinkHelper.reportGoogleDeeplink.
     */
    public SharedPreferences deferredLinkPrefs;
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    // 设定的播放闪屏的时间
    public final int SPLASH_DISPLAY_LENGTH = 2000;

    /**
     * Set in initData just before the settings request, so the splash time counts from there.
     */
    public long startTime;

    /**
     * Posts to the looper of the thread that constructs the activity, so goToNextScreen runs on
     * that thread.
     */
    public final SplashHandler splashHandler = new SplashHandler(Looper.myLooper(), this);

    /**
     * Both flags are set only by showPermissionDialog and reach HomeActivity as extras in
     * goToNextScreen.
     */
    public boolean jumpToTheater = false;
    public boolean jumpToTheaterRecommend = false;

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
        // Runs before anything else, so a notification link can send the user to an already
        // running HomeActivity. In that case this activity finishes.
        handleNotificationLink();

        setContentView(R.layout.activity_logo);
        // A running HomeActivity means the app is already open, so the splash closes without
        // fetching settings.
        if (ActivityTracker.hasActivity(HomeActivity.class)) {
            finish();
            return;
        }

        AppLaunchTracker launchTracker = AppLaunchTracker.INSTANCE;
        launchTracker.resetLaunchFlag();

        ((TextView) findViewById(R.id.tvVersion)).setText(AppInfo.getVersion());
        startTime = System.currentTimeMillis();
        // Success and error both lead to navigation, so a failed settings fetch never blocks
        // launch.
        new NovelApi().fetchSettings(this, new NovelApi.SettingsCallback() {

            @Override
            public void onError(int code, String message) {
                navigate();
            }

            @Override
            public void onSuccess() {
                navigate();
            }

            public final void navigate() {
                if (AppConfig.getInstance().isLoggedIn()) {
                    postNavigateDelayed();
                } else {
                    checkPolicy();
                }
            }

        });
        // These launch defaults are written on every start. showPermissionDialog may later change
        // the theater entry from -1 to 0.
        UserConfig config = AppConfig.getInstance();
        config.setAgreementState(0);
        config.setPrivacyState(1);
        config.setTheaterEntry(-1);
        launchTracker.refreshEnterPage();
    }

    @Override
    public void initView() {

    }

    @Override
    public void applySystemBarStyle() {
        StatusBarUtils.setStatusBarLight(this, false);
    }

    /**
     * Pads the wait up to SPLASH_DISPLAY_LENGTH. If settings answer after 600 ms, the delay is
     * 1400 ms; after 2500 ms it is -500 and is clamped to 0, so navigation is immediate.
     */
    public final void postNavigateDelayed() {
        long duration = System.currentTimeMillis() - startTime;
        long delay = SPLASH_DISPLAY_LENGTH - duration;
        if (delay < 0) {
            delay = 0;
        }
        splashHandler.sendEmptyMessageDelayed(splashHandler.messageWhat, delay);
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep it alive; if the activity
     * has been collected, the message is dropped.
     */
    public static class SplashHandler extends Handler {

        public final int messageWhat = 1;

        public final WeakReference<LogoActivity> activityRef;

        public SplashHandler(Looper looper, LogoActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == messageWhat) {
                LogoActivity activity = activityRef.get();
                if (activity != null) {
                    activity.goToNextScreen();
                }
            }
        }
    }

    public static boolean isSplashReady() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the androidx splash API requires, and the window
        // flags are also set before the content exists.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        supportRequestWindowFeature(1);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // From API 28, lets the fullscreen layout extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        initDeferredLinkPrefs();
        initAnalytics();
        handleIntent(getIntent());
        splashScreen.setKeepOnScreenCondition(() -> isSplashReady());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent delivered to the running activity gets its own Branch session.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (deferredLinkPrefs != null) {
            deferredLinkPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (deferredLinkPrefs != null) {
            deferredLinkPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            prefsListener = null;
        }
    }

    /**
     * Null intents are skipped; the Branch callback reports the session's jumpData through
     * handleJumpData.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        BranchManager.ins().buildSession(this, intent.getData(), (data) -> handleJumpData(data));
    }

    public final void initDeferredLinkPrefs() {
        deferredLinkPrefs = getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE);
        prefsListener = DeepLinkHelper::reportGoogleDeeplink;
    }

    public static void onPushTokenReceived(Task<String> token) {
    }

    public final void initAnalytics() {
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.fullyInitialize();
        AppLinkData.fetchDeferredAppLinkData(this, DeepLinkHelper::reportFacebookDeeplink);
    }

    /**
     * The guard stops a late handler message from acting on an activity that is already finishing.
     */
    public final void goToNextScreen() {
        if (isFinishing()) {
            return;
        }
        // Stays null when handleNotificationLink has already started HomeActivity, so nothing else
        // is launched before finish.
        Intent intent = null;
        if (AppConfig.getInstance().isLoggedIn()) {
            if (!handleNotificationLink()) {
                // A gender of 0 means no reading preference has been chosen, so the user is sent
                // to pick one.
                if (AppConfig.getInstance().getGender() == 0) {
                    AppLaunchTracker.INSTANCE.triggerAppLaunch(PageSource.OTHER_PAGE, null);
                    intent = new Intent(this, NewUserPreference.class);
                } else {
                    intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("setting_enter_config", AppConfig.getInstance().getSettingEnterConfig());
                    intent.putExtra("jump_to_theater", jumpToTheater);
                    intent.putExtra("jump_to_theater_recommend", jumpToTheaterRecommend);
                }
            }
        } else {
            AppLaunchTracker.INSTANCE.triggerAppLaunch(PageSource.OTHER_PAGE, null);
            // Requests a push token for users who are not logged in; the completion callback is
            // empty.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(LogoActivity::onPushTokenReceived);

            intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intent != null) {
            startActivity(intent);
        }
        // The splash always closes, whether or not another screen was started.
        finish();
    }

    /**
     * Returns true only when HomeActivity is running, the user is logged in and the extras hold a
     * non-empty link. In that case the link is forwarded as the "notice" extra and this activity
     * finishes. Otherwise a non-empty link is saved through savePendingAutoOpen and false is
     * returned. Missing extras also return false.
     */
    public boolean handleNotificationLink() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String notificationLink = bundle.getString("link");
            if (ActivityTracker.hasActivity(HomeActivity.class) && AppConfig.getInstance().isLoggedIn()) {
                if (!TextUtils.isEmpty(notificationLink)) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("notice", notificationLink);
                    startActivity(intent);
                    finish();
                    return true;
                }
            } else {
                if (!TextUtils.isEmpty(notificationLink)) {
                    DeepLinkHelper.savePendingAutoOpen(notificationLink, false);
                }
            }
        }
        return false;
    }

    /**
     * Tries a login keyed by the device id. Every outcome ends in postNavigateDelayed, except a
     * new user without a gender, who first gets a default preference.
     */
    public final void checkPolicy() {
        new AccountApi().loginByThirdPartyCode(this, new AccountApi.LoginResultListener() {

            @Override
            public void onLoginFailure(int code, String message) {
                // Stored login info is cleared before navigating, so goToNextScreen decides with
                // the cleared state.
                AppConfig.getInstance().clearLoginInfo();
                postNavigateDelayed();
            }

            @Override
            public void onLoginSuccess(boolean isPrefillGender, boolean isRegistered) {
                if (AppConfig.getInstance().getGender() == 0 && isRegistered == false) {
                    showPermissionDialog();
                } else {
                    postNavigateDelayed();
                }
            }

        }, DeviceInfo.getDeviceId(), "");
    }

    private void showPermissionDialog() {
        // Submits preference "1", the same value the skip button sends on the preference screen.
        // If the submission fails, login info is cleared.
        new UserActivityApi().updateNovelPreference(this, "1", new UserActivityApi.PreferenceCallback() {
            @Override
            public void onFailure(int resultCode, String errorMessage) {
                AppConfig.getInstance().clearLoginInfo();
                postNavigateDelayed();
            }

            @Override
            public void onSuccess(HomePageData homePageData) {
                // Storing gender 1 means goToNextScreen routes to HomeActivity instead of the
                // preference screen.
                AppConfig.getInstance().setGender(1);
                // If the returned home page is VIDEO_RECOMMEND, both flags are true. If it is
                // VIDEO_HOME, only jumpToTheater is true. Any other value leaves both false.
                jumpToTheaterRecommend = TextUtils.equals(homePageData.getHomePage(), PageSource.VIDEO_RECOMMEND.getValue());
                jumpToTheater = jumpToTheaterRecommend || TextUtils.equals(homePageData.getHomePage(), PageSource.VIDEO_HOME.getValue());
                if (jumpToTheater) {
                    AppConfig.getInstance().setTheaterEntry(0);
                }
                postNavigateDelayed();
            }
        });
    }

    public static void handleJumpData(JSONObject data) {
        if (data != null) {
            // A missing jumpData key passes null to the report.
            DeepLinkHelper.reportBranchDeeplink(data.optString("jumpData", null));
        }
    }
}
