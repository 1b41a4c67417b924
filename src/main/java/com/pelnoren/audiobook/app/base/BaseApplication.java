package com.pelnoren.audiobook.app.base;

import android.content.Context;

import app.core.DeviceInfo;
import app.core.IdleTracker;
import app.event2.GlobalEventBus;
import com.tencent.bugly.crashreport.CrashReport;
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
    private static final IdleTracker dataHub = new IdleTracker();
    private static final AtomicBoolean started = new AtomicBoolean();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the device's id and metrics, which the network clients send with every request
        DeviceInfo.initialize(null);
        GlobalEventBus.initialize();
        CrashReport.initCrashReport(this);
        initialize();
        registerActivityCallbacks();
        PushManagerHelper.initPush(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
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
        return started.compareAndSet(false, true);
    }

    public static void resetStartupFlag() {
        started.set(false);
    }

    private final AtomicBoolean policyChecked = new AtomicBoolean();
    private final AtomicBoolean adsStarted = new AtomicBoolean();

    /** True the first time only: the privacy policy is checked once per process. */
    public boolean shouldCheckPolicy() {
        return policyChecked.compareAndSet(false, true);
    }

    /** Starts the ads once per process (no ad SDK here: the stand-in only marks them started). */
    public boolean initAds() {
        return adsStarted.compareAndSet(false, true);
    }
}
