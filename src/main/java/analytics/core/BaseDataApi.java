/*
 * Base of the analytics API. The constructor copies the given configuration into a static field
 * and starts a worker thread that drains the shared task queue. It then fills unset configuration
 * values from manifest meta-data, creates the event dispatcher and remote-config loader, queues
 * module initialization, and registers lifecycle listeners and SSL settings. Events go through
 * sendEvent to the dispatcher. Device and anonymous ids come from the preference store when
 * PrefsProvider.isExecuteThread is true and from cached volatile fields otherwise. Subclasses
 * supply setDeviceId and setDebugMode, which this constructor calls before any subclass
 * constructor body runs.
 */
package analytics.core;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import party.analytics.android.sdk.autotrack.Helper;

import app.tracking.AppLifecycleTracker;
import app.tracking.LifecycleDispatcher;
import app.tracking.PageViewTracker;

import app.persistent.FirstStartPersistent;
import app.persistent.PersistentLoader;

import app.config.RemoteConfig;
import app.config.RemoteConfigLoader;
import app.http.SslConfig;
import app.http.SslSettings;
import analytics.PreferenceStore;
import app.support.DebugLog;
import app.support.NetworkUtils;
import app.support.PrefsProvider;
import app.timing.TimingTracker;

public abstract class BaseDataApi implements StateListener {
    // Default log level, used when logging is not set in the manifest meta-data.
    public static final LogLevel defaultLogLevel = LogLevel.DEBUG_ONLY;

    // Context
    public final Context context;
    /**
     * Static, so every instance shares one configuration; each constructor replaces it with the
     * clone of its argument.
     */
    public static SdkConfig sdkConfig;

    // SDK Modules
    public final FirstStartPersistent firstStart;
    /**
     * Null only through the no-argument constructor, which is why sendEvent checks it.
     */
    public final EventDispatcher eventSender;
    public final RemoteConfig idProvider;
    public AppLifecycleTracker lifecycleTracker;

    // Multi-thread Dispatcher
    public TaskQueue taskQueue;
    public TaskQueue.QueueWorker queueWorker;
    public String token;
    public String trackingId;
    /**
     * Set from the AutoTrack meta-data, then forced true by enableFeatures or by any nonzero
     * feature flag.
     */
    public boolean autoTrackEnabled;
    /**
     * Holds the result of PrefsProvider.isMainProcess against the manifest process name;
     * initModules uses it to decide whether to start TimingTracker.
     */
    public boolean loggingEnabled;
    public boolean initialized;
    public static final Map instances = new HashMap();

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Each level pairs a logging flag with a tracking flag; the default DEBUG_ONLY logs but does
     * not track.
     */
    @SuppressWarnings("unused")
    public enum LogLevel {
        DEBUG_OFF(false, false),
        DEBUG_ONLY(true, false),
        DEBUG_OFF_LOG(false, true),
        DEBUG_AND_TRACK(true, true);

        public final boolean logEnabled;
        public final boolean trackEnabled;

        LogLevel(final boolean log, final boolean track) {
            this.logEnabled = log;
            this.trackEnabled = track;
        }

        public static LogLevel[] allLevels() {
            return new LogLevel[]{DEBUG_OFF, DEBUG_ONLY, DEBUG_OFF_LOG, DEBUG_AND_TRACK};
        }

        public boolean isDebugEnabled() {
            return logEnabled;
        }

        public boolean isTrackingEnabled() {
            return trackEnabled;
        }
    }

    public void onSdkInit() {
    }

    public void onSdkReady() {

    }

    public abstract void setDeviceId(String deviceId);

    public abstract void setDebugMode(boolean debugMode);

    /**
     * Accepts only 1 to 15, the low four bits; 0, negatives and values such as 16 are ignored. The
     * new bits are ORed with the current featureFlags, so featureFlags 0x1 and flags 0x4 pass 0x5
     * to setThreadCount. An exception, e.g. from a null sdkConfig, is logged after
     * autoTrackEnabled is already set.
     */
    public void enableFeatures(final int flags) {
        if (flags > 0 && flags <= 0xF) {
            try {
                autoTrackEnabled = true;
                sdkConfig.setThreadCount(sdkConfig.featureFlags | flags);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Returns the config's app id, or the empty string when the config is null or the id is null
     * or empty, so it never returns null.
     */
    public String getConfigToken() {
        final SdkConfig cc = sdkConfig;
        if (cc != null) {
            String s = cc.getAppId();
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }
        return "";
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * On the execute thread it reads the preference store directly; on any other thread it returns
     * the anonymousId field, or the empty string while that field is unset.
     */
    public String getDeviceId() {
        if (PrefsProvider.isExecuteThread()) {
            return PreferenceStore.getInstance().getDeviceId();
        } else {
            if (anonymousId == null) return "";
            return anonymousId;
        }
    }

    public SdkConfig getConfig() {
        return sdkConfig;
    }

    public RemoteConfig getIdProvider() {
        return this.idProvider;
    }

    public String getToken() {
        return token;
    }

    /**
     * Volatile because the constructor writes it and other threads read it in getAnonymousId; it
     * holds the stored anonymous id.
     */
    public volatile String configToken = null;
    public volatile String anonymousId = null;
    public final ReentrantLock pendingLock = new ReentrantLock();
    public final ReentrantLock sendLock = new ReentrantLock();
    /**
     * Get current anonymous id
     *
     * @return anonymous id, or an empty string if unknown
     */
    public String getAnonymousId() {
        // On the execute thread it reads the preference store; elsewhere it returns the
        // configToken field, which the constructor filled from the same store.
        if (PrefsProvider.isExecuteThread()) {
            return PreferenceStore.getInstance().getAnonymousId();
        } else {
            if (configToken == null) return "";
            return configToken;
        }
    }


    public BaseDataApi(final Context context, final SdkConfig con) {
        this.context = context;
        final String pkg = context.getPackageName();

        con.getInterceptor();

        DeviceInfo.init(context, null);
        // componentCallbacks is a field initializer, and those run before this constructor body,
        // so it is already non-null here.
        context.registerComponentCallbacks(componentCallbacks);
        PersistentLoader.init(context);
        // PersistentLoader.init must come first; the cast requires the loader to return a
        // FirstStartPersistent for this key.
        this.firstStart = (FirstStartPersistent) PersistentLoader.get("first_start");

        // Assigned before initConfig, which reads and fills this static copy rather than con.
        sdkConfig = con.clone();
        this.taskQueue = TaskQueue.getInstance();
        this.queueWorker = new TaskQueue.QueueWorker();

        // This thread takes tasks from the shared TaskQueue and passes them to its single
        // executor; the task queued by scheduleInit runs there.
        final Thread worker = new Thread(queueWorker, "YPD.TQueueThread");
        worker.start();

        // Token
        final String token0 = con.endpoint;
        CrashHandler.install();
        // Fills defaults in sdkConfig and sets token, which the token provider below returns.
        initConfig(token0, pkg);
        // Modules
        this.eventSender = EventDispatcher.getInstance(context, (DataApi) this);
        // The provider reads the token through getToken when it is asked, rather than holding a
        // copy.
        this.idProvider = new RemoteConfigLoader(((DataApi) (this)), new RemoteConfigLoader.TokenProvider() {
            @Override
            public String getToken() {
                return BaseDataApi.this.getToken();
            }
        });
        this.idProvider.fetch();
        // Start SDK
        scheduleInit();
        registerActivityCallbacks();

        // The SSL settings are process-wide and set once; if they are already initialized, this
        // instance's SSL options are ignored.
        if (!SslSettings.isInitialized()) {
            SslSettings.init(
                    new SslConfig()
                            .setHostnameVerifier(con.getHostnameVerifier())
                            .setSslSocketFactory(con.getSslSocketFactory())
                            .setTrustManager(con.getTrustManager())
            );
        }
        final PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // Cached so that getAnonymousId can answer from threads other than the execute thread
        // without the preference store.
        this.configToken = preferenceStore.getAnonymousId();
        setDeviceId(con.projectName);
        DeviceInfo.setUserId(preferenceStore.getStoredStringK());
    }

    /**
     * Initializes the base SDK configuration; values set in code take
     * precedence over the manifest meta-data.
     *
     * @param token   Defined Token
     * @param appName Application package name
     */
    public final void initConfig(final String token, final String appName) {
        // App Meta
        Bundle meta = PrefsProvider.getMetaData(context);

        if (sdkConfig == null) {
            initialized = false;
            sdkConfig = (new SdkConfig.Builder(token)).build();
        } else {
            initialized = true;
        }

        PreferenceStore.init2(context);

        // With cacheEnabled, debug mode comes from the code configuration; otherwise it comes from
        // the EnableLogging meta-data, which defaults to true because defaultLogLevel is not
        // DEBUG_OFF.
        if (sdkConfig.cacheEnabled) {
            setDebugMode(sdkConfig.debugEnabled);
        } else {
            setDebugMode(meta.getBoolean("party.analytics.android.sdk.EnableLogging", defaultLogLevel != LogLevel.DEBUG_OFF));
        }

        this.trackingId = token;
        this.token = token;

        // Zero means unset: the FlushInterval meta-data is used, or 10000 when it is absent.
        if (sdkConfig.flushInterval == 0) {
            sdkConfig.setTimeoutMillis(meta.getInt("party.analytics.android.sdk.FlushInterval", 10000));
        }

        // Zero means unset: the FlushBulkSize meta-data is used, or 100 when it is absent.
        if (sdkConfig.bulkSize == 0) {
            sdkConfig.setQueueSize(meta.getInt("party.analytics.android.sdk.FlushBulkSize", 100));
        }

        // Zero means unset; the default of 33554432 bytes is 32 × 1024 × 1024, i.e. 32 MiB.
        if (sdkConfig.maxPayloadSize == 0L) {
            sdkConfig.setStorageBytes(33554432L);
        }

        loggingEnabled = PrefsProvider.isMainProcess(context, meta.getString("party.analytics.android.sdk.MainProcessName"));
        autoTrackEnabled = meta.getBoolean("party.analytics.android.sdk.AutoTrack", false);

        // Any nonzero feature flag turns auto-tracking on and overrides the AutoTrack value read
        // just above. A value above 0xF skips the update in enableFeatures but still sets
        // autoTrackEnabled here.
        int flags = BaseDataApi.sdkConfig.featureFlags;
        if (0 != flags) {
            enableFeatures(flags);
            autoTrackEnabled = true;
        }
    }

    /**
     * Runs on the executor thread through scheduleInit; TimingTracker starts only when the
     * main-process check passed and encryptionEnabled is set.
     */
    public final void initModules() {
        NetworkUtils.registerNetworkCallback(this.context);

        if (isLoggingEnabled() && sdkConfig.encryptionEnabled) {
            TimingTracker.init(context);
        }
    }

    @SuppressWarnings("all")
    public final void registerActivityCallbacks() {
        if (null == context) {
            return; // Unavailable
        }
        // The cast requires the application context to be an Application.
        final Application application = ((Application) context.getApplicationContext());
        final LifecycleDispatcher dispatcher = LifecycleDispatcher.create();
        // Add Application Lifecycle Callbacks
        application.registerActivityLifecycleCallbacks(dispatcher);
        application.registerActivityLifecycleCallbacks(ActivityTracker2.getInstance());
        // lifecycleTracker is assigned only here, so it stays null until this method runs; the
        // same tracker also listens through CrashHandler.
        dispatcher.addListener(lifecycleTracker = new AppLifecycleTracker(((DataApi) this), firstStart));
        CrashHandler.addListener(lifecycleTracker);
        // AutoTrack
        Helper.addListener(new party.analytics.android.sdk.autotrack.AppLifecycleListener());
        // Page view tracking
        final PageViewTracker pageViewTracker = new PageViewTracker();
        dispatcher.addListener(pageViewTracker);
        CrashHandler.addListener(pageViewTracker);
        Helper.addListener(new party.analytics.android.sdk.autotrack.PageViewTracker());
    }

    /**
     * Only configuration changes do work: the screen size is read before and after the metrics are
     * refreshed, and a change such as 1080*1920 to 1920*1080 after a rotation is logged.
     */
    public final android.content.ComponentCallbacks2 componentCallbacks = new android.content.ComponentCallbacks2() {

        @Override
        public void onConfigurationChanged(final Configuration newConfig) {
            final Context cc = context;
            if (null != cc) {
                int oldWidth = DeviceInfo.getScreenWidth();
                int oldHeight = DeviceInfo.getScreenHeight();

                DeviceInfo.readScreenMetrics(cc);
                int newWidth = DeviceInfo.getScreenWidth();
                int newHeight = DeviceInfo.getScreenHeight();

                if (oldWidth != newWidth || oldHeight != newHeight) {
                    DebugLog.logInfo("Env",
                            "onDeviceDisplaySizeChanged:" + oldWidth + "*" + oldHeight + " >>> " + newWidth + "*" + newHeight);
                }
            }
        }

        @Override
        public void onTrimMemory(int level) {
        }

        @Override
        public void onLowMemory() {
        }
    };

    /**
     * Register SDK bootstrap task
     **/
    public final void scheduleInit() {
        // Initialization runs on the queue worker, off the constructing thread, so initModules can
        // finish after the constructor has returned.
        taskQueue.enqueue(() -> initModules());
    }

    /**
     * Events are dropped without notice when there is no dispatcher, as with the no-argument
     * constructor.
     */
    public final void sendEvent(final EventType eventName, final JSONObject properties) {
        if (eventSender == null) {
            return;
        }
        eventSender.enqueue(eventName, properties);
    }

    /**
     * Leaves the context and modules null and does not touch the static sdkConfig, the task queue
     * or the token.
     */
    public BaseDataApi() {
        this.context = null;
        this.firstStart = null;
        this.eventSender = null;
        this.idProvider = null;
    }
}
