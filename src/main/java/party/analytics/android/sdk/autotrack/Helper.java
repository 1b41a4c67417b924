package party.analytics.android.sdk.autotrack;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import analytics.core.ClickGuard;
import analytics.core.DataApi;
import app.support.DebugLog;
import app.tracking.PageEventParams;

/**
 * Auto-tracking entry points called from the app's views and fragments. A click is logged and
 * sent as an app-click event with the view's id, type, text and element path; a radio group's
 * choice counts as a click on the chosen button; fragment lifecycle calls are handed to every
 * registered page listener, which decides from the fragment's state whether a page was entered
 * or left.
 */
public abstract class Helper {

    /** Passed along with page calls; the fragment hooks here pass none. */
    public interface Callback {
    }

    /**
     * Copy-on-write: a listener added during a fragment call is not seen by that call's loop.
     */
    public static final List<AutoTrackCallbacks> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(AutoTrackCallbacks listener) {
        // Null is ignored, but duplicates are not: a listener added twice receives every call
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void trackViewOnClick(View view) {
        if (view == null) {
            return;
        }
        String id = "";
        // A view without an id is reported with an empty id.
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // Ids made at runtime have no resource entry, so the number itself is used.
                id = String.valueOf(view.getId());
            }
        }
        // Buttons are TextViews and report their label; other views report empty content.
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        // This is logged before the enabled check, so clicks are logged even when tracking is off.
        DebugLog.logInfo("AppClick", "element_id=" + id + " element_type=" + view.getClass().getName()
                + " element_content=" + text);

        DataApi api = DataApi.getDefaultInstance();
        if (!api.isEnabled() || api.isEventIgnored(DataApi.AppEvent.APP_CLICK)
                || ClickGuard.isDuplicateView(view)) {
            return;
        }
        // The activity is null when the view's context wraps no Activity.
        JSONObject event = new PageEventParams().setActivity(activityOf(view.getContext()))
                .buildClickEvent(view, false);
        if (event != null) {
            api.trackAppEvent(event);
        }
    }

    /** Opening a drawer counts as a click on the drawer's view. */
    public static void trackDrawerOpened(View view) {
        trackViewOnClick(view);
    }

    /** Closing a drawer counts as a click on the drawer's view. */
    public static void trackDrawerClosed(View view) {
        trackViewOnClick(view);
    }

    /**
     * A choice in a radio group counts as a click on the chosen button.
     */
    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        if (group == null) {
            return;
        }
        View checked = group.findViewById(checkedId);
        // A cleared group gives checkedId -1, which matches no child, so the group itself is
        // reported.
        trackViewOnClick(checked != null ? checked : group);
    }

    /**
     * A tab chosen in a TabLayout counts as a click on the tab's view.
     */
    public static void trackTabLayoutSelected(Object listener, Object tab) {
        if (tab instanceof com.google.android.material.tabs.TabLayout.Tab) {
            // The tab's view can be null while the tab is not attached; then nothing is tracked.
            View view = ((com.google.android.material.tabs.TabLayout.Tab) tab).view;
            if (view != null) {
                trackViewOnClick(view);
            }
        }
    }

    public static void trackFragmentResume(Object fragment) {
        for (AutoTrackCallbacks listener : listeners) {
            // The fragment hooks always pass a null callback.
            listener.onPageStart(fragment, null);
        }
    }

    public static void trackFragmentPause(Object fragment) {
        for (AutoTrackCallbacks listener : listeners) {
            listener.onPageStop(fragment);
        }
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        for (AutoTrackCallbacks listener : listeners) {
            listener.onHiddenChanged(fragment, hidden, null);
        }
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        for (AutoTrackCallbacks listener : listeners) {
            listener.onUserVisibilityChanged(fragment, isVisibleToUser, null);
        }
    }

    public static void trackFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        for (AutoTrackCallbacks listener : listeners) {
            listener.onViewCreated(fragment, view, savedInstanceState);
        }
    }

    private static Activity activityOf(Context context) {
        // Unwraps wrappers until an Activity is found; an application context ends as null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
