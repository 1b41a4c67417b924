/*
 * Three of the five page callbacks lead to trackPageView, and the other two do nothing. A resume
 * always counts, a hidden change counts only when the fragment is shown, and a visibility change
 * counts only when it becomes visible. trackPageView checks in order: not a fragment, opted out by
 * annotation, analytics disabled, or screen-view events ignored. It builds and sends the event
 * only when all of those checks pass.
 */
package party.analytics.android.sdk.autotrack;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import org.json.JSONObject;

import analytics.core.DataApi;
import app.support.ViewUtils;
import app.tracking.PageEventParams;
import party.analytics.android.sdk.annotation.AutoTrackFragment;
import support.FragmentUtils;

/**
 * Page-view events of fragments: sent whenever a fragment becomes visible to the user (resumed,
 * shown, or made the visible page), unless its @AutoTrackFragment ignores views.
 */
public final class AppLifecycleListener implements AutoTrackCallbacks {

    @Override
    public void onPageStart(Object page, Helper.Callback callback) {
        trackPageView(page);
    }

    @Override
    public void onHiddenChanged(Object page, boolean hidden, Helper.Callback callback) {
        if (!hidden) {
            trackPageView(page);
        }
    }

    @Override
    public void onViewCreated(Object page, View view, Bundle args) {
    }

    @Override
    public void onUserVisibilityChanged(Object page, boolean visible, Helper.Callback callback) {
        if (visible) {
            trackPageView(page);
        }
    }

    @Override
    public void onPageStop(Object page) {
    }

    public final void trackPageView(Object page) {
        if (!FragmentUtils.isFragment(page)) {
            return;
        }
        // A fragment with no annotation is tracked, since only an explicit ignoreView of true
        // stops it.
        AutoTrackFragment anno = page.getClass().getAnnotation(AutoTrackFragment.class);
        if (anno != null && anno.ignoreView()) {
            return;
        }
        DataApi api = DataApi.getDefaultInstance();
        if (!api.isEnabled() || api.isEventIgnored(DataApi.AppEvent.APP_VIEW_SCREEN)) {
            return;
        }
        Context context = FragmentUtils.getHostContext(page);
        // The page info pair gives the two page names passed to the event builder.
        Pair<String, String> info = ViewUtils.getPageInfo(page, null);
        JSONObject event = new PageEventParams().setFragment(page)
                .setPropertiesMap(ViewUtils.getProperties(context, page))
                .buildFragmentViewEvent(context, info.first, info.second);
        // The builder may return null, and then no event is sent.
        if (event != null) {
            api.trackAppEvent(event);
        }
    }
}
