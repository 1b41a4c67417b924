package com.pelnoren.audiobook.app.base;

import android.content.Context;

import app.config.AppConfig;
import app.core.DeviceInfo;
import app.core.IdleTracker;
import app.event2.GlobalEventBus;
import app.util.AppLogger;
import com.google.android.gms.ads.MobileAds;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import push.PushManagerHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's Application: kept as the process-wide instance from onCreate on, so that code with
 * no Context of its own reaches the app's. Its onCreate starts Bugly's crash reports (with the app
 * id and channel the manifest's BUGLY_* meta-data give), then runs AbsLogicApp's start-up: the
 * network clients, the crash handler in front of Bugly's, the analytics client and the activity
 * callbacks; then it registers the device with the Tencent push service (PushManagerHelper), to
 * whose registration the activity callbacks bind the signed-in account.
 */
public class BaseApplication extends AbsLogicApp {
    private static BaseApplication instance;
    /**
     * One tracker for the whole process.
     */
    private static final IdleTracker dataHub = new IdleTracker();
    private static final AtomicBoolean started = new AtomicBoolean();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after super.onCreate, so getInstance and getAppContext return null during it.
        instance = this;
        // the device's id and metrics, which the network clients send with every request
        DeviceInfo.initialize(null);
        GlobalEventBus.initialize();
        // Before initialize, so that the crash handler set up there sits in front of Bugly's.
        CrashReport.initCrashReport(this);
        initialize();
        registerActivityCallbacks();
        // Last, after the activity callbacks, which bind the signed-in account to this
        // registration.
        PushManagerHelper.initPush(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Null before onCreate has run.
        return instance == null ? null : instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** Counts the work in progress that a deep link must wait for. */
    public static IdleTracker getDataHub() {
        return dataHub;
    }

    /**
     * True for the first caller only, until resetStartupFlag: a burst of failed requests opens the
     * login screen once.
     */
    public static boolean markStarted(String reason) {
        // Only one caller gets true until resetStartupFlag; the reason does not affect the result.
        return started.compareAndSet(false, true);
    }

    public static void resetStartupFlag() {
        started.set(false);
    }

    private final AtomicBoolean policyChecked = new AtomicBoolean();
    private final AtomicBoolean adsStarted = new AtomicBoolean();

    /** True the first time only: the privacy policy is checked once per process. */
    public boolean shouldCheckPolicy() {
        // compareAndSet makes this true for exactly one caller, even across threads.
        return policyChecked.compareAndSet(false, true);
    }

    /**
     * Starts the ad SDKs the app loads its ads from, once per process: Google Mobile Ads, and Unity
     * Ads with the game id of the server's settings (in test mode outside release builds). False
     * when they were started before.
     */
    public boolean initAds() {
        // A second call does nothing and returns false, even if the first start failed.
        if (!adsStarted.compareAndSet(false, true)) {
            return false;
        }
        MobileAds.initialize(this, status -> AppLogger.logDebug("log_ad", "MobileAds initialized"));
        // Outside release builds, Unity Ads runs in test mode.
        UnityAds.initialize(this, AppConfig.appConfig().getUnityGameId(), !app.core.AppConfig.isReleaseBuild(),
                new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        AppLogger.logDebug("log_unity", "onInitializationComplete");
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        AppLogger.logDebug("log_unity", "onInitializationFailed" + error + "--message-->" + message);
                    }
                });
        return true;
    }
}
