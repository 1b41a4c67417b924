/*
 * Holds the analytics client: one instance per application context in the shared instances
 * registry, with factory methods that return a NoOpDataApi when input is missing, the SDK is opted
 * out or remotely disabled, or nothing is registered. Tracking, log and error calls take the time
 * on the caller's thread, then build a JSON payload on ThreadPool and pass it to the inherited
 * sendEvent. Login, logout and device-id changes update an in-memory field at once and queue the
 * stored write and any event on taskQueue, under sendLock or pendingLock. Enablement combines the
 * static opt-out and remote flags, idProvider answers and local fields.
 */
package analytics.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.PreferenceStore;
import app.support.DebugLog;
import app.tracking.TrackEventBuilder;
import app.config.RemoteConfig;

public class DataApi extends BaseDataApi {
    private static final String TAG = "YPD.DataApi";
    /**
     * Set to true by trackAppEvent once an event named "appStart" has been passed on.
     */
    public boolean appStarted = false;
    public final int minSessionMillis = 10 * 1000;
    public final int maxSessionMillis = 5 * 60 * 1000;
    public boolean autoTrackEnabled = true;
    public int timeout = 30000;
    /**
     * The logged-in user: set by login, cleared by logout.
     */
    public volatile String userId = null;
    /**
     * The local switch that isEnabled falls back to; onEnabledChanged sets it.
     */
    public boolean enabled = true;
    /**
     * Set by the lifecycle tracker at each app start.
     */
    public volatile String sessionId = null;


    /**
     * Builds an instance without context or config and without registering it; peekInstance falls
     * back to it and NoOpDataApi is built through it.
     */
    public DataApi(){ }

    public DataApi(Context context, SdkConfig options) {
        // The application context is stored rather than the given one, matching the registry key
        // used by getInstance and findInstance.
        super(context.getApplicationContext(), options);
    }



    /**
     * 返回已注册的第一个实例，没有则新建
     */
    public static DataApi peekInstance(){
        // Takes the first value the registry's iterator yields, under the registry lock; with
        // several instances, which one is returned depends on the map's iteration order.
        DataApi instance = null;
        synchronized (instances) {
            if (instances.size() > 0) {
                Iterator<BaseDataApi> iterator = instances.values().iterator();
                if (iterator.hasNext()) {
                    instance = (DataApi) iterator.next();
                }
            }
        }
        // The fallback instance is neither registered nor initialised, so a later peek builds
        // another one.
        if (instance == null) {
            return new DataApi();
        }
        return instance;
    }


    /**
     * 获取 SDK 的实例。
     *
     * @param options  SDK 配置
     * @param context  context
     * @return SDK 实例
     */
    public static DataApi getInstance(Context context, SdkConfig options) {
        if (context == null || options == null) {
            // A missing context or options gives a fresh inert instance instead of an exception.
            return new NoOpDataApi();
        } else {
            Context appContext = context.getApplicationContext();
            // One instance per application context: a later call with other options gets the
            // existing instance and its options are ignored.
            DataApi manager = (DataApi) instances.get(appContext);
            if (null == manager) {
                manager = new DataApi(appContext, options);
                instances.put(appContext, manager);
                // init runs only when the base constructor has not already marked the new instance
                // initialised.
                if (!manager.initialized) {
                    manager.init();
                }
            }
            return manager;
        }
    }

    /**
     * 获取默认实例，SDK 被禁用时返回空实现
     */
    public static DataApi getDefaultInstance() {
        DataApi instance = null;
        // While opted out or remotely disabled, each call returns a new NoOpDataApi; otherwise
        // peekInstance may return an unregistered bare DataApi.
        if (isDisabled()) {
            instance = new NoOpDataApi();
        } else {
            instance = peekInstance();
        }
        return instance;
    }

    public static DataApi findInstance(Context context) {
        if (context == null) {
            return new NoOpDataApi();
        } else {
            // Looks up without creating; an unregistered context gets a NoOpDataApi.
            synchronized (instances) {
                DataApi instance = (DataApi) instances.get(context.getApplicationContext());
                return instance != null ? instance : new NoOpDataApi();
            }
        }
    }


    public static boolean isOptedOut() {
        // With no static config yet, the SDK counts as opted out, so isDisabled is true and
        // getDefaultInstance and isEnabled return the inert or false answer.
        if (null == sdkConfig) {
            DebugLog.logDebug(TAG,"SAConfigOptions is null");
            return true;
        }
        return sdkConfig.optedOut;
    }


    public static boolean isDisabled(){
        if (isOptedOut() || isRemoteDisabled()){
            return true;
        }
        return false;
    }

    public static boolean isRemoteDisabled() {
        boolean remoteDisabled = RemoteConfig.isDisabled();
        if (remoteDisabled){
            DebugLog.logDebug(TAG,"remote config: SDK is disabled");
        }
        return remoteDisabled;
    }

    public void logMessage(String msg,Map<String, Object> extra) {
        // Skips only when both are null: msg null with extra {"k":1} still sends a payload named
        // "sdk" of type "info".
        if (null == msg && null == extra) {
            return;
        }
        // The time is taken here so the event records the call, not the moment the pool runs it.
        final long eventTime = DeviceInfo.Clock.now();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sendLogEvent(msg,extra,eventTime);
            }
        };
        ThreadPool.getInstance().execute(runnable);
    }

    /**
     * A JSONException while building drops the event silently; the uid is always attached here,
     * unlike sendEvent(SourceType, long, JSONObject), which checks isTrackingEnabled.
     */
    public final void sendLogEvent(String msg,Map<String, Object> extra,long eventTime) {
        JSONObject logEvent = null;
        try {
            JSONObject details = buildErrorJson(null,msg,extra);
            logEvent = new EventBuilder()
                    .setEvent(SourceType.DEVELOP.getValue())
                    .setUid(getUid())
                    .setEventTime(eventTime)
                    .setDetails(details)
                    .build();
        } catch (JSONException ex) {
        }
        if (logEvent != null) {
            sendEvent(EventType.LOG, logEvent);
        }
    }

    public void reportError(final Throwable throwable, final String msg) {
        reportErrorWithDesc(throwable, msg, null);
    }

    public void reportErrorWithDesc(final Throwable throwable, final String msg, final String desc) {
        Map<String, Object> extra = null;
        // A description becomes the single extra entry {"des": desc}; a null description sends no
        // extra.
        if (desc != null) {
            extra = new HashMap<>(1);
            extra.put("des", desc);
        }
        reportErrorWithExtra(throwable, msg, extra);
    }

    public void reportErrorWithExtra(final Throwable throwable,final String msg, final Map<String, Object> extra) {
        // Unlike logMessage, a null throwable ends the report here.
        if (null == throwable) {
            return;
        }
        final long eventTime = DeviceInfo.Clock.now();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sendErrorLog(throwable,msg,extra,eventTime);
            }
        };
        ThreadPool.getInstance().execute(runnable);
    }

    /**
     * Builds and sends the same way as sendLogEvent, adding the throwable's type and stack.
     */
    public final void sendErrorLog(Throwable throwable,String msg,Map<String, Object> extra,long eventTime) {
        JSONObject errorLog = null;
        try {
            JSONObject details = buildErrorJson(throwable,msg,extra);
            errorLog = new EventBuilder()
                    .setEvent(SourceType.DEVELOP.getValue())
                    .setUid(getUid())
                    .setEventTime(eventTime)
                    .setDetails(details)
                    .build();
        } catch (JSONException ex) {
        }
        if (null != errorLog) {
            sendEvent(EventType.LOG, errorLog);
        }
    }

    public final JSONObject buildErrorJson(Throwable throwable,String msg,Map<String, Object> extra) throws JSONException {

        JSONObject ext = null;
        try {
            // A map that cannot be turned into JSON is logged and dropped, and the payload is
            // still built without extra.
            if (null != extra) {
                ext = new JSONObject(extra);
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return buildErrorPayload(throwable,msg, ext);
    }

    public final JSONObject buildErrorPayload(Throwable throwable,String msg,JSONObject extra) throws JSONException {
        JSONObject target = new JSONObject();

        // A null or empty msg is named "sdk".
        String name = msg;
        if (TextUtils.isEmpty(name)) {
            name = "sdk";
        }
        target.put("name", name);
        // With a throwable the type is "exception" with a short stack; without one it is "info".
        if (null != throwable) {
            target.put("type", "exception");
            try {
                JSONArray stacks = new JSONArray();
                StackTraceElement[] elements = throwable.getStackTrace();
                int len = Math.min(5, elements.length);
                for (int i = 0; i < len; i++) {
                    StackTraceElement ele = elements[i];
                    if (ele != null) {
                        try {
                            stacks.put(ele.getFileName() + "#" + ele.getLineNumber() + "@"
                                    + ele.getMethodName());
                        } catch (Throwable t) {
                            DebugLog.logException(t);
                        }
                    }
                }
                // The stack key is left out when no frame could be written.
                if (stacks.length() > 0) {
                    target.put("stack", stacks);
                }
            } catch (Throwable t) {
                DebugLog.logException(t);
            }
        } else {
            target.put("type", "info");
        }
        try {
            if (null != extra) {
                target.put("extra", extra);
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return target;
    }

    public void trackAppEvent(JSONObject data) {
        // Null or empty data is dropped before sending.
        if (data == null || data.length() == 0) {
            return;
        }
        sendEvent(EventType.TRACK, data);
        // Checked after sending, so appStarted turns true only once the appStart event has gone to
        // sendEvent.
        JSONObject event = data.optJSONObject("event");
        if (event != null && "appStart".equals(event.optString("name"))) {
            appStarted = true;
        }
    }

    public void track(SourceType type, Map<String, Object> details) {
        trackWithExtra(type, details, null);
    }


    public void trackWithExtra(SourceType type, Map<String, Object> details, Map<String, Object> extra) {
        // The extra map is turned into JSON first; a conversion failure means the event is sent
        // without extra.
        enqueueEvent(type, buildEventJson(details, extra));
    }

    public void trackWithJson(SourceType type, Map<String, Object> details, JSONObject extra) {
        enqueueEvent(type, buildEventPayload(details, extra));
    }


    public void enqueueEvent(final SourceType eventName, final JSONObject param) {
        // A null type is dropped; the time is still taken on the caller's thread before the pool
        // runs the send.
        if (null == eventName) {
            return;
        }
        long eventTime = DeviceInfo.Clock.now();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                sendEvent(eventName,eventTime,param);
            }
        });
    }

    public final JSONObject buildEventJson(Map<String, Object> details, Map<String, Object> extra) {
        JSONObject jsonObject = null;
        if (null != extra) {
            try {
                jsonObject = new JSONObject(extra);
            } catch (Throwable th) {
                DebugLog.logException(th);
            }
        }
        return buildEventPayload(details, jsonObject);
    }

    public final void sendEvent(SourceType eventName,long eventTime,JSONObject param) {
        JSONObject data = null;
        try {
            // The uid goes into the event only when isTrackingEnabled; any Throwable from building
            // drops the event silently.
            data = new EventBuilder()
                    .setEvent(eventName.getValue())
                    .setUid(isTrackingEnabled() ? getUid() : null)
                    .setEventTime(eventTime)
                    .setDetails(param)
                    .build();
        } catch (Throwable th) {
        }
        if (data != null) {
            // Events of every source type are sent with EventType.LOG.
            sendEvent(EventType.LOG, data);
        }
    }

    /**
     * Always returns a non-null object: details become the top-level keys and extra is nested
     * under "extra", so details {"a":1} with extra {"b":2} gives {"a":1,"extra":{"b":2}}, and both
     * null give {}.
     */
    public final JSONObject buildEventPayload(Map<String, Object> details, JSONObject extra) {

        JSONObject base = null;
        if (details != null) {
            try {
                base = new JSONObject(details);
            } catch (Throwable th) {
                DebugLog.logException(th);
            }
        }
        if (null != extra) {
            if(null == base){
                base = new JSONObject();
            }
            try {
                // put replaces any "extra" key already copied from details.
                base.put("extra",extra);
            } catch (Throwable th) {
                DebugLog.logException(th);
            }
        }
        if (null == base) {
            base = new JSONObject();
        }
        return base;
    }


    public boolean isEventIgnored(int eventType) {
        boolean ignored = false;
        // A non-null idProvider answer decides on its own; only when it has none does the local
        // mask apply.
        if (null != idProvider){
            Boolean boolObj = idProvider.isEventIgnored(eventType);
            if (null != boolObj){
                ignored = boolObj;
                if (ignored) {
                    DebugLog.logDebug(TAG,"remote config: "+ AppEvent.toLabel(eventType) + " is ignored by remote config");
                }
                return ignored;
            }
        }
        int mask = sdkConfig.threadCount;
        // An event is ignored when it has a bit outside the mask: with mask 127, code 8 gives
        // 8|127 = 127 and passes, while code 128 gives 255 and is ignored.
        ignored = (eventType | mask) != mask;
        return ignored;
    }

    public void flush() {
        // Without an eventSender the request does nothing.
        if (eventSender != null) {
            eventSender.requestSend();
        }
    }

    @Override
    public void setDeviceId(String deviceId) {
        // The deviceId field is compared and set under pendingLock. Storing it runs on the executor
        // and happens only when the value changes.
        pendingLock.lock();
        try {
            // TextUtils.equals treats two nulls as equal, so setting the same id again, null
            // included, queues no write.
            if (!TextUtils.equals(deviceId, this.anonymousId)) {
                this.anonymousId = deviceId;
                taskQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        syncDeviceId(deviceId);
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            pendingLock.unlock();
        }
    }

    /**
     * Codes are single bits so they can be tested against the bitmask in isEventIgnored(int).
     */
    public enum AppEvent {
        APP_START(1),
        APP_END(2),
        APP_CLICK(4),
        APP_VIEW_SCREEN(8),
        APP_VIEW_LEAVE(16);

        public final int code;

        AppEvent(int eventCode) {
            this.code = eventCode;
        }

        /**
         * Builds a new array on each call, so callers may change it freely.
         */
        public static AppEvent[] getAll() {
            return new AppEvent[]{
                    APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN, APP_VIEW_LEAVE
            };
        }

        public static int toCode(AppEvent appEvent) {
            return appEvent.code;
        }

        public static String toLabel(int code) {
            // Keyed by the plain integer passed; any value outside 1 to 5 gives an empty string,
            // and isEventIgnored uses the result only in its debug text.
            switch (code) {
                case 0x1:
                    return "appStart";
                case 0x2:
                    return "appEnd";
                case 0x3:
                    return "click";
                case 0x4:
                    return "view";
                case 0x5:
                    return "leave";
                default:
                    return "";
            }
        }
    }

    public void logout() {
        try {
            // userId is cleared at once, without taking sendLock. The stored login id is cleared
            // later on the executor.
            this.userId = null;
            // The time is taken now so the logout event carries the call time, not the time the
            // queue runs it.
            final long eventTime = DeviceInfo.Clock.now();
            taskQueue.enqueue(new Runnable() {
                @Override
                public void run() {
                    doLogout(eventTime);
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void login(String uid) {
        loginWithExtra(uid,null);
    }

    public void loginWithExtra(String uid,JSONObject extra) {
        // A null uid is ignored, but an empty string is accepted as a login id.
        if (null == uid) {
            return;
        }
        sendLock.lock();
        try {
            // Queues trackLogin only when the in-memory id changes: login("a") twice queues once,
            // and after logout clears userId the same id queues again.
            if (!TextUtils.equals(uid, this.userId)) {
                this.userId = uid;
                final String loginId = uid;
                final long eventTime = DeviceInfo.Clock.now();
                taskQueue.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        trackLogin(loginId,eventTime,extra);
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            sendLock.unlock();
        }
    }

    /**
     * Overridable hooks with no behaviour here.
     */
    public void onAppForeground() {
    }
    public void onAppBackground(){
    }


    public final void trackLogin(String uid, long eventTime,JSONObject extra) {
        String preUid = PreferenceStore.getInstance().getStoredStringJ();
        // Compares with the stored login id, not the in-memory one: after a restart with "a"
        // stored and userId null, login("a") is queued but no event is sent.
        if (!TextUtils.equals(uid, preUid)) {
            PreferenceStore.getInstance().setStringV(uid);
            TrackEventBuilder builder = (TrackEventBuilder) new TrackEventBuilder(context).setCustomTime(eventTime).setProperties(extra);
            JSONObject object = builder.getCodeJson(preUid);
            if (object != null) {
                // The event is built against the previous stored id, and sending is skipped when
                // the builder returns null.
                sendEvent(EventType.TRACK_LOGIN, object);
            }
        }
    }

    public final void doLogout(long eventTime) {
        // Runs under sendLock, the same lock loginWithExtra holds while changing userId; the
        // finally releases it even when a step throws.
        sendLock.lock();
        try {
            DebugLog.logDebug(TAG,"logout is called");
            String preUid = PreferenceStore.getInstance().getStoredStringJ();
            // With no stored id there is nothing to clear and no event is sent.
            if (!TextUtils.isEmpty(preUid)) {
                PreferenceStore.getInstance().setStringV(null);
                TrackEventBuilder builder = (TrackEventBuilder) new TrackEventBuilder(context).setCustomTime(eventTime);
                JSONObject object = builder.getCodeJsonAlt(preUid);
                if (object != null) {
                    sendEvent(EventType.TRACK_LOGIN, object);
                }
                DebugLog.logDebug(TAG,"Clean UserId");
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            sendLock.unlock();
        }
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // A static call, so the switch applies to DebugLog as a whole, not to this instance alone.
        DebugLog.setDebugEnabled(debugMode);
    }

    /**
     * 同步缓存中的设备 ID
     *
     * @param deviceId 设备 ID
     */
    public static void syncDeviceId(String deviceId){

        // Writes only when the id differs from the stored one, so repeat calls cost a read and no
        // write.
        String oldDeviceId = PreferenceStore.getInstance().getDeviceId();
        if (!TextUtils.equals(deviceId,oldDeviceId)) {
            PreferenceStore.getInstance().setDeviceId(deviceId);
        }
    }

    /**
     * 更改用户 ID，重新设置用户 ID
     *
     */
    public void setUserIdAsync(String userId){
        // Null or empty ids are ignored before any work is queued.
        if (TextUtils.isEmpty(userId)){
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                cacheUserId(userId);
            }
        });
    }

    /**
     * 实际缓存操作
     *
     * @param userId 用户 ID
     */
    public static void cacheUserId(String userId){
        try {
            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            if (null != preferenceStore) {
                String oldUserId = preferenceStore.getStoredStringK();
                // DeviceInfo takes the new id only when it differs from the stored one and the
                // store reports the write succeeded; any exception is swallowed.
                if (!TextUtils.equals(userId, oldUserId) && preferenceStore.setStringAndCheck(userId)) {
                        DeviceInfo.setUserId(userId);
                }
            }
        } catch (Exception ex) {

        }
    }

    public boolean isEventIgnored(AppEvent appEvent) {
        if (null == appEvent) {
            // A null event is never reported as ignored.
            return false;
        }
        return isEventIgnored(AppEvent.toCode(appEvent));
    }

    /**
     * SDK 被禁用时返回 false，否则远程配置优先，其次本地开关
     */
    public boolean isEnabled() {
        if (isDisabled()) {
            return false;
        }
        if (null != idProvider) {
            Boolean remoteValue = idProvider.isEnabled();
            // A remote false overrides enabled == true; a null answer falls back to enabled.
            if (null != remoteValue) {
                return remoteValue;
            }
        }
        return enabled;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getBatchSize() {
        return sdkConfig.timeoutMillis;
    }

    public long getMaxStorageBytes() {
        return sdkConfig.storageBytes;
    }

    public String getVersion() {
        return "0.1.14";
    }

    public boolean isTrackingEnabled() {
        // Build copies this flag from the builder's sslEnabled, and sendEvent(SourceType, long,
        // JSONObject) reads it to decide whether to attach the uid.
        return sdkConfig.trackingEnabled;
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    public final boolean isDebugEnabled() {
        return defaultLogLevel.isDebugEnabled();
    }

    public final boolean isConnected() {
        return defaultLogLevel.isTrackingEnabled();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The uid written into sent events.
     */
    public String getUid() {
        return userId;
    }

    public String getSessionId() {
        // Never returns null: before the lifecycle tracker sets a session, callers get "".
        return sessionId != null ? sessionId : "";
    }

    /**
     * Runs once for an instance built from the default config: starts sending what is stored.
     */
    public void init() {
        startDispatcher();
    }

    public void startDispatcher() {
        // flush asks eventSender to send, so init ends with a send request when a sender exists.
        flush();
    }

    public void setFlushThreshold(int count) {
        // setQueueSize raises any count below 50 to 50.
        sdkConfig.setQueueSize(count);
    }

    public String getServerUrl() {
        // With no config yet the URL is null.
        return sdkConfig != null ? sdkConfig.serverUrl : null;
    }

    /**
     * The environment kept in the provider's env store; "" when none is stored.
     */
    public String getEnvironment() {
        return PreferenceStore.getInstance().getStoredStringM();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Only stores the switch; isEnabled consults it after the disabled check and the
        // idProvider answer.
        this.enabled = enabled;
    }

    @Override
    public void onIdChanged(String deviceId) {
        // Goes through setDeviceId so the same change check and queued write apply.
        setDeviceId(deviceId);
    }
}
