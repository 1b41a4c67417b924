/*
 * Builds the content URIs for each table of the analytics provider from a single authority, and
 * keeps one shared instance for lookups. The authority comes from AnalyticsProvider.getAuthority
 * for the given name. Every URI is that authority plus a fixed table path, computed once in the
 * constructor, and the getters just return those stored values.
 */
package analytics;

import android.net.Uri;

/**
 * Content URIs of the analytics provider tables.
 */
public class ProviderUris {

    /**
     * Set by the first getInstance call and then reused.
     */
    public static ProviderUris instance;
    
    // 获取 App 启动 Activity 数量
    public final Uri activityStartCountUri;
    // 获取 App 启动 initialize 时间
    public final Uri appStartTimeUri;
    // 获取 App 退出或暂停数据
    public final Uri appEndDataUri;
    // 获取 App Session 间隔时间
    public final Uri sessionIntervalTimeUri;
    // 子进程数据上传
    public final Uri subProcessFlushDataUri;
    // Events 表
    public final Uri eventsUri;
    // USER_ID
    public final Uri userIdUri;
    // RemoteConfig
    public final Uri remoteConfigUri;
    // TokenFcm
    public final Uri tokenFcmUri;
    // 日志
    public final Uri logsUri;
    // 环境上下文
    public final Uri envUri;

    /**
     * The name only matters on the first call; later calls return the existing instance whatever
     * name they pass.
     */
    public static ProviderUris getInstance(String name) {
        if (instance == null) {
            instance = new ProviderUris(name);
        }
        return instance;
    }

    public ProviderUris(String name) {

        String authority = AnalyticsProvider.getAuthority(name);

        if (!authority.endsWith("/")) {
            authority += "/";
        }

        activityStartCountUri = Uri.parse("content://" + authority + "activity_start_count");
        appStartTimeUri = Uri.parse("content://" + authority + "app_start_time");
        appEndDataUri = Uri.parse("content://" + authority + "app_end_data");
        sessionIntervalTimeUri = Uri.parse("content://" + authority + "session_interval_time");
        subProcessFlushDataUri = Uri.parse("content://" + authority + "sub_process_flush_data");
        // EventOperate.queryOldest chooses its payload format by the path ending, so the "events"
        // and "logs" paths must keep those endings.
        eventsUri = Uri.parse("content://" + authority + "events");
        userIdUri = Uri.parse("content://" + authority + "user_id");
        remoteConfigUri = Uri.parse("content://" + authority + "remote_config");
        tokenFcmUri = Uri.parse("content://" + authority + "token_fcm");
        logsUri = Uri.parse("content://" + authority + "logs");
        envUri = Uri.parse("content://" + authority + "env");
    }

    public Uri getActivityStartCount() {
        return activityStartCountUri;
    }

    public Uri getAppEndData() {
        return appEndDataUri;
    }

    public Uri getAppStartTime() {
        return appStartTimeUri;
    }

    public Uri getEnv() {
        return envUri;
    }

    public Uri getEvents() {
        return eventsUri;
    }

    public Uri getTokenFcm() {
        return tokenFcmUri;
    }

    public Uri getLogs() {
        return logsUri;
    }

    public Uri getRemoteConfig() {
        return remoteConfigUri;
    }

    public Uri getSubProcessFlushData() {
        return subProcessFlushDataUri;
    }

    public Uri getUserId() {
        return userIdUri;
    }
}
