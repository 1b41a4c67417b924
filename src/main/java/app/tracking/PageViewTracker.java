/*
 * Measures how long each activity stays resumed and reports a page-leave event when it pauses. On
 * resume, recordPageStart stores the page's title, screen name, referrer and a start time in
 * pendingPages, then makes this page the referrer for the next one. On pause, pauseActivity passes
 * that record to reportPageLeave. reportPageLeave checks the DataApi switches and the activity's
 * AutoTrackActivity annotation, then queues sendPageLeave on TaskQueue, which builds and submits
 * the event. On an uncaught exception, every record still pending is reported without an activity.
 */
package app.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import analytics.core.CrashHandler;
import analytics.core.DataApi;
import analytics.core.TaskQueue;

import org.json.JSONObject;

import party.analytics.android.sdk.annotation.AutoTrackActivity;

import app.support.DebugLog;
import app.support.TimeUtils;
import app.support.ViewUtils;
import app.referrer.ReferrerStore;

public final class PageViewTracker implements LifecycleDispatcher.LifecycleListener, CrashHandler.CrashListener {
    /**
     * Keyed by Activity.hashCode(); an entry lives from resume until pause or a crash flush.
     */
    public final HashMap<Integer, JSONObject> pendingPages = new HashMap<>();

    /* lifecycle */

    @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) { recordPageStart(activity); }
    @Override public void onActivityPaused(Activity activity) { pauseActivity(activity); }
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override public void onActivityDestroyed(Activity activity) {}

    public static void sendPageLeave(final JSONObject eventData, final Activity activity, final Map<String, Object> properties, final Context context, final DataApi api) {
        // Read before removal; optLong yields 0 if the key is absent.
        long pauseElapsed = eventData.optLong("pa_start_time");
        eventData.remove("pa_start_time");
        // Both ends use the elapsedRealtime clock, so changes to the wall clock do not distort the
        // span.
        long normalizedSpan = TimeUtils.getElapsedWithinDay(pauseElapsed, SystemClock.elapsedRealtime());
        String title = eventData.optString("pa_title");
        String screenName = eventData.optString("pa_screen_name");
        String referrerTitle = eventData.optString("pa_referrer_title");
        String referrerScreenName = eventData.optString("pa_referrer_screen_name");
        // activity may be null here when the record comes from the crash path.
        final JSONObject leaveEvent = ((PageEventParams) ((PageEventParams) new PageEventParams().setActivity(activity))
                .setPropertiesMap(properties))
                .buildLeaveEvent(context, title, screenName, referrerTitle, referrerScreenName, normalizedSpan);
        // A null result from the builder drops the event.
        if (leaveEvent != null) api.trackAppEvent(leaveEvent);
    }

    /* crash report */

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // An explicit iterator is used so entries can be removed during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Integer> keySetIterator = pendingPages.keySet().iterator(); keySetIterator.hasNext();) {
                final int key = keySetIterator.next();
                JSONObject eventData = pendingPages.get(key);
                if (null == eventData) continue;
                // With no activity at hand, the default DataApi instance supplies the context.
                leaveWithoutActivity(eventData, DataApi.getDefaultInstance().getContext());
                keySetIterator.remove();
            }
        } catch (Exception e) {
            // Failures are logged and swallowed so crash handling is not interrupted.
            DebugLog.logException(e);
        }
    }
    private void leaveWithoutActivity(JSONObject eventData, Context context) {
        // A null activity skips the annotation check in reportPageLeave.
        reportPageLeave(eventData, context, null);
    }

    public final void pauseActivity(Activity activity) {
        if (null == activity) return;
        int hash = activity.hashCode();
        // Only activities recorded by recordPageStart are reported; a pause with no matching
        // resume does nothing.
        if (!pendingPages.containsKey(hash)) return;
        reportPageLeave(pendingPages.get(hash), activity, activity);
        // Safe to remove right away because the queued task already holds its own reference to the
        // record.
        pendingPages.remove(hash);
    }

    public final void recordPageStart(Activity activity) {
        if (null == activity) return;
        try {
            Pair<String, String> pageInfo = ViewUtils.getPageInfo(activity);
            final JSONObject pageInfoJson = new JSONObject();
            // Start point in milliseconds since boot; sendPageLeave later subtracts it from the
            // current value.
            pageInfoJson.put("pa_start_time", SystemClock.elapsedRealtime());
            Pair<String, String> referrerInfo = ReferrerStore.get();
            // The referrer is the page saved by the previous resume, and empty parts are left out.
            if (null != referrerInfo) {
                if (!TextUtils.isEmpty(referrerInfo.first)) pageInfoJson.put("pa_referrer_title", referrerInfo.first);
                if (!TextUtils.isEmpty(referrerInfo.second)) pageInfoJson.put("pa_referrer_screen_name", referrerInfo.second);
            }
            pageInfoJson.put("pa_title", pageInfo.first);
            pageInfoJson.put("pa_screen_name", pageInfo.second);
            // Resuming the same activity again overwrites its record and restarts its timer.
            pendingPages.put(activity.hashCode(), pageInfoJson);
            // Done after the referrer is read, so this page becomes the referrer only for the next
            // page.
            ReferrerStore.set(pageInfo);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public final void reportPageLeave(JSONObject eventData, Context context, Activity activity) {
        if (null == eventData) return;
        DataApi api = DataApi.getDefaultInstance();
        // Nothing is queued when tracking is off or page-leave events are ignored.
        if (!api.isEnabled()) return;
        if (api.isEventIgnored(DataApi.AppEvent.APP_VIEW_LEAVE)) return;
        if (null != activity) {
            Class<?> cls = activity.getClass();
            AutoTrackActivity autoTrackActivity = cls.getAnnotation(AutoTrackActivity.class);
            // Activities annotated with ignoreLeave produce no leave event.
            if (autoTrackActivity != null && autoTrackActivity.ignoreLeave()) return;
        }
        // Page properties are collected on the calling thread; the rest of the work runs later on
        // TaskQueue.
        final Map<String, Object> properties = ViewUtils.getPageProperties(activity);
        TaskQueue.getInstance().enqueue(() -> sendPageLeave(eventData, activity, properties, context, api));
    }
}
