/*
 * Measures how long each fragment page stays on screen and reports a leave event for it.
 * onPageEnter stores a JSON record with start time, title, screen name and the previous page as
 * referrer in startTimes, keyed by the page's hash code. onPageLeave removes that record and
 * passes it to trackPageLeave, which checks the DataApi settings and the page annotation and then
 * sends the event from the thread pool. When an uncaught exception occurs, every record still
 * pending is sent the same way.
 */
package party.analytics.android.sdk.autotrack;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import analytics.core.CrashHandler;
import analytics.core.DataApi;
import analytics.core.ThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.AutoTrackFragment;

import app.tracking.PageEventParams;

import support.FragmentUtils;
import app.support.TimeUtils;
import app.support.DebugLog;
import app.support.ViewUtils;

import app.referrer.ReferrerStore;

public final class PageViewTracker implements AutoTrackCallbacks, CrashHandler.CrashListener {
    /**
     * Keys used inside each pending-page JSON record built by onPageEnter and read back by
     * sendPageView.
     */
    private static final String PAGE_START_TIME = "pa_start_time";
    private static final String PAGE_TITLE = "pa_title";
    private static final String PAGE_SCREEN_NAME = "pa_screen_name";
    private static final String REFERRER_TITLE = "pa_referrer_title";
    private static final String REFERRER_SCREEN_NAME = "pa_referrer_screen_name";

    // Pending page info keyed by the page's hash code
    public final HashMap startTimes = new HashMap<>();

    public static void sendPageView(JSONObject pendingPage, Object page, Map props, Context context, DataApi api) {
        try {
            // optLong yields 0 when the key is missing; the start key is removed so it is not left
            // in the record.
            long start = pendingPage.optLong(PAGE_START_TIME);
            pendingPage.remove(PAGE_START_TIME);
            long duration = TimeUtils.getElapsedWithinDay(start, SystemClock.elapsedRealtime());
            String pageTitle = pendingPage.optString(PAGE_TITLE);
            String screenName = pendingPage.optString(PAGE_SCREEN_NAME);
            String refTitle = pendingPage.optString(REFERRER_TITLE);
            String refScreenName = pendingPage.optString(REFERRER_SCREEN_NAME);

            // Both casts are needed because setFragment and setPropertiesMap are typed to return the
            // base builder.
            JSONObject pageView = ((PageEventParams) ((PageEventParams) new PageEventParams().setFragment(page)).setPropertiesMap(props))
                    .buildLeaveEvent(context, pageTitle, screenName, refTitle, refScreenName, duration);
            // The event is sent only if buildLeaveEvent produced one; any exception is logged, so
            // a failed send never reaches the pool thread.
            if(pageView != null) api.trackAppEvent(pageView);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onPageStart(Object page, Helper.Callback callback) {
        // Only fragments are recorded here; other page objects are ignored on start.
        if(FragmentUtils.isFragment(page)) onPageEnter(page);
    }

    @Override
    public void onHiddenChanged(Object page, boolean hidden, Helper.Callback callback) {
        // The choice depends only on whether the page is a fragment: a fragment is re-entered with
        // a new start time and any other page is treated as leaving.
        if(FragmentUtils.isFragment(page)) {
            onPageEnter(page);
        } else {
            onPageLeave(page);
        }
    }

    /**
     * Intentionally empty; this tracker needs no data when the view is created.
     */
    @Override
    public void onViewCreated(Object page, View view, Bundle args) {}

    @Override
    public void onUserVisibilityChanged(Object page, boolean visible, Helper.Callback callback) {
        if(FragmentUtils.isFragment(page)) {
            onPageEnter(page);
        } else {
            onPageLeave(page);
        }
    }

    @Override
    public void onPageStop(Object page) {
        // Stopping always ends the page, whatever its type.
        onPageLeave(page);
    }

    public final void onPageLeave(Object page) {
        try {
            int code = page.hashCode();
            // A leave with no matching enter does nothing. The record is removed before sending,
            // so a second leave for the same page is a no-op.
            if(startTimes.containsKey(code)) {
                JSONObject pageInfo = ((JSONObject) startTimes.get(code));
                startTimes.remove(code);
                if(pageInfo != null) {
                    // The host context is resolved here, on the calling thread, before
                    // trackPageLeave moves the work to the pool.
                    trackPageLeave(pageInfo, FragmentUtils.getHostContext(page), page);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public final void onPageEnter(Object page) {
        try {
            final JSONObject start = new JSONObject();
            // elapsedRealtime is used so the duration is not affected by wall-clock changes.
            start.put(PAGE_START_TIME, SystemClock.elapsedRealtime());

            // The referrer is read before ReferrerStore.set below, so this record names the
            // previously entered page, not itself.
            Pair referrer = ReferrerStore.get();
            if(referrer != null) {
                if(!TextUtils.isEmpty((CharSequence) referrer.first))
                    start.put(REFERRER_TITLE, referrer.first);
                if(!TextUtils.isEmpty((CharSequence) referrer.second))
                    start.put(REFERRER_SCREEN_NAME, referrer.second);
            }

            Pair info = ViewUtils.getPageInfo(page, null);
            start.put(PAGE_TITLE, info.first);
            start.put(PAGE_SCREEN_NAME, info.second);

            // Pages with equal hash codes share one slot; entering again overwrites the earlier
            // record and restarts its timer.
            startTimes.put(page.hashCode(), start);

            AutoTrackFragment anno = page.getClass().getAnnotation(AutoTrackFragment.class);
            // Read as anno == null || (!ignoreView && !ignoreLeave): an annotated page that
            // ignores either view or leave is not stored as the next page's referrer.
            if(anno == null || !anno.ignoreView() && !anno.ignoreLeave()) {
                ReferrerStore.set(info);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    public final void flushPendingPage(JSONObject pendingPage, Context context) {
        // With a null page, the annotation check in trackPageLeave is skipped.
        trackPageLeave(pendingPage, context, null);
    }

    public final void trackPageLeave(JSONObject pendingPage, Context context, Object page) {
        if(pendingPage == null) return;

        DataApi api = DataApi.getDefaultInstance();
        // Returning here drops the record, because callers have already removed it from
        // startTimes.
        if(!api.isEnabled() || api.isEventIgnored(DataApi.AppEvent.APP_VIEW_LEAVE)) return;
        if(page != null) {
            AutoTrackFragment anno = page.getClass().getAnnotation(AutoTrackFragment.class);
            if (anno != null && (anno.ignoreLeave())) return;
        }

        // Properties are gathered on the calling thread; the final locals that follow are what the
        // anonymous Runnable captures.
        final Map properties = ViewUtils.getProperties(context, page);
        final JSONObject pageToSend = pendingPage;
        final Context ctx = context;
        final Object pageToIgnore = page;
        final DataApi dataApi = api;

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PageViewTracker.sendPageView(pageToSend, pageToIgnore, properties, ctx, dataApi);
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the map. Records whose value is null are skipped and left in place.
            Iterator<Integer> iterator = startTimes.keySet().iterator();
            while (iterator.hasNext()) {
                int code = iterator.next();
                JSONObject pendingPage = (JSONObject) startTimes.get(code);
                if(pendingPage == null) continue;
                DataApi api = DataApi.getDefaultInstance();
                // No page object is kept for a pending record, so the default DataApi's context
                // stands in for the host context.
                flushPendingPage(pendingPage, api.getContext());
                iterator.remove();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
