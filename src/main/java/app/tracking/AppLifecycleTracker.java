package app.tracking;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;

import java.util.UUID;

import org.json.JSONObject;

import analytics.PreferenceStore;
import analytics.core.CrashHandler;
import analytics.core.DataApi;
import analytics.core.DeviceInfo;
import app.persistent.FirstStartPersistent;
import app.support.DebugLog;
import app.support.ViewUtils;

/**
 * The app start, page view and app end events of auto-tracking. The app starts when the first
 * activity starts and ends when the last one stops; each resumed activity is a page view. The
 * number of started activities and the start time are kept in the analytics provider.
 */
public final class AppLifecycleTracker implements LifecycleDispatcher.LifecycleListener, CrashHandler.CrashListener {
    private final DataApi api;
    private final FirstStartPersistent firstStart;
    /** Whether an app start was seen in this process, so a later start comes from the background. */
    private boolean startedBefore = false;
    private long startElapsed = 0L;

    public AppLifecycleTracker(DataApi api, FirstStartPersistent firstStart) {
        this.api = api;
        this.firstStart = firstStart;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        PreferenceStore store = PreferenceStore.getInstance();
        // The started count is kept in the store, not in a field.
        int count = store.getStoredInt();
        store.setInt(count + 1);
        // Tested against the count before the increment, so only the step from 0 to 1 tracks an
        // app start.
        if (count == 0) {
            trackAppStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // While tracking is off or page views are ignored, nothing is built or sent.
        if (!api.isEnabled() || api.isEventIgnored(DataApi.AppEvent.APP_VIEW_SCREEN)) {
            return;
        }
        Pair<String, String> page = ViewUtils.getPageInfo(activity);
        JSONObject event = new PageEventParams().setActivity(activity)
                .setPropertiesMap(ViewUtils.getPageProperties(activity))
                .buildPageViewEvent(page.first, page.second);
        // The builder may give null, and then no event is sent.
        if (event != null) {
            api.trackAppEvent(event);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        PreferenceStore store = PreferenceStore.getInstance();
        // Clamped at 0, so a stop after a crash has reset the count cannot make it negative.
        int count = Math.max(0, store.getStoredInt() - 1);
        store.setInt(count);
        // The last started activity stopping ends the app.
        if (count == 0) {
            trackAppEnd(activity);
        }
    }

    /** A crash ends the app: the exception goes out as an error log, then the app end event. */
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            api.reportErrorWithDesc(error, "crash", thread.getName());
            // An app end is sent only while activities are counted. Resetting to 0 first means a
            // second crash report does not send it again.
            if (PreferenceStore.getInstance().getStoredInt() > 0) {
                PreferenceStore.getInstance().setInt(0);
                // No activity is at hand during a crash.
                trackAppEnd(null);
            }
        } catch (Exception e) {
            // Caught so that nothing thrown here escapes from the crash handler.
            DebugLog.logException(e);
        }
    }

    public final void trackAppStart(Activity activity) {
        // The wall-clock start is stored for the app end event. The elapsed realtime is kept for
        // the duration because it does not jump when the clock is changed.
        long now = DeviceInfo.Clock.now();
        PreferenceStore.getInstance().setLong(now);
        startElapsed = SystemClock.elapsedRealtime();
        // Each app start opens a new session, even while tracking is off, because this runs before
        // the check.
        api.sessionId = UUID.randomUUID().toString();
        // False for the first start in this process and true for every later one.
        boolean resumeFromBackground = startedBefore;
        startedBefore = true;
        // The first-start flag is consumed even when the event is not sent, so it is reported true
        // at most once.
        boolean first = firstStart != null && firstStart.getValue();
        if (first) {
            firstStart.setValue(false);
        }
        if (!api.isEnabled() || api.isEventIgnored(DataApi.AppEvent.APP_START)) {
            return;
        }
        try {
            Pair<String, String> page = ViewUtils.getPageInfo(activity);
            JSONObject state = new JSONObject();
            state.put("title", page.first);
            state.put("screen", page.second);
            state.put("firstStart", first);
            state.put("resumeFromBackground", resumeFromBackground);
            JSONObject event = new PageEventParams().setActivity(activity).buildLifecycleEvent("appStart", state);
            if (event != null) {
                api.trackAppEvent(event);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /** Sends the app end with the start time and the time in the foreground, then flushes. */
    public final void trackAppEnd(Activity activity) {
        if (!api.isEnabled() || api.isEventIgnored(DataApi.AppEvent.APP_END)) {
            return;
        }
        long startTime = PreferenceStore.getInstance().getStoredLong();
        // Null when no start was seen in this process. Example: started at 10 000 ms elapsed and
        // ended at 70 000 gives 60 000.
        Long duration = startElapsed > 0 ? SystemClock.elapsedRealtime() - startElapsed : null;
        JSONObject event = new PageEventParams().setActivity(activity).buildAppEndEvent(startTime, duration);
        if (event != null) {
            api.trackAppEvent(event);
        }
        // Flushed at once, so the session's events go out while the app is still running.
        api.flush();
    }

    /**
     * These callbacks have nothing to track, but the interface requires them.
     */
    @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
