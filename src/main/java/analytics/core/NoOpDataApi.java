/*
 * Inert DataApi that the factory methods return when a context or options is missing, the SDK is
 * disabled, or no instance is registered. Its tracking, login, logging and error entry points do
 * nothing, it reports itself disabled with every event ignored, and its overridden getters return
 * fixed values. It is built through DataApi's no-argument constructor, so it has no context or
 * config, and setDeviceId, onIdChanged and onEnabledChanged are not overridden and still run
 * DataApi's code.
 */
package analytics.core;

import java.util.Map;

import org.json.JSONObject;

public final class NoOpDataApi extends DataApi {

    @Override
    public void flush() {
    }

    @Override
    public int getBatchSize() {
        return 15000;
    }

    @Override
    public long getMaxStorageBytes() {
        // 32 MiB, or 33,554,432 bytes, twice the floor that SdkConfig.setStorageBytes applies.
        return 32 * 1024 * 1024;
    }

    @Override
    public int getTimeout() {
        return 30000;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public boolean isAppStarted() {
        // Reports the app as started, unlike DataApi, which waits for an appStart event.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isEventIgnored(int eventType) {
        return true;
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return false;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    @Override
    public void startDispatcher() {
    }

    @Override
    public void init() {
    }

    @Override
    public void setFlushThreshold(int count) {
    }

    @Override
    public void track(SourceType type, Map<String, Object> details) {
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public void trackWithExtra(SourceType type, Map<String, Object> details, Map<String, Object> extra) {
    }

    @Override
    public void trackWithJson(SourceType type, Map<String, Object> details, JSONObject extra) {
    }

    @Override
    public void enqueueEvent(SourceType eventName, JSONObject param) {
    }

    @Override
    public void login(String uid) {
    }

    @Override
    public void loginWithExtra(String uid, JSONObject extra) {
    }

    @Override
    public String getSessionId() {
        return "";
    }

    @Override
    public void logout() {
    }

    @Override
    public String getUid() {
        // A fixed string rather than the userId field.
        return "-100x";
    }

    @Override
    public void logMessage(String msg, Map<String, Object> extra) {
    }

    @Override
    public void reportError(Throwable throwable, String msg) {
    }

    @Override
    public void reportErrorWithDesc(Throwable throwable, String msg, String desc) {
    }

    @Override
    public void reportErrorWithExtra(Throwable throwable, String msg, Map<String, Object> extra) {
    }

    @Override
    public void onAppForeground() {
    }

    @Override
    public void trackAppEvent(JSONObject data) {
    }

    @Override
    public void onAppBackground(){
    }

    @Override
    public void setUserIdAsync(String userId){

    }

    @Override
    public boolean isEventIgnored(AppEvent appEvent) {
        return true;
    }
}
