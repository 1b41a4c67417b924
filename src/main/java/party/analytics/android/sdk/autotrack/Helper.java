package party.analytics.android.sdk.autotrack;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.support.DebugLog;

/**
 * Auto-tracking of view clicks: each click is logged as an app-click event with the view's id
 * name, class and text. Fragments report their pages: a page is entered when the fragment is
 * resumed, shown and visible to the user, and left when it is paused or hidden.
 */
public abstract class Helper {

    public static void trackViewOnClick(View view) {
        if (view == null) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
        DebugLog.logInfo("AppClick", "element_id=" + id + " element_type=" + view.getClass().getName()
                + " element_content=" + text);
    }

    /**
     * A choice in a radio group counts as a click on the chosen button.
     */
    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        if (group == null) {
            return;
        }
        View checked = group.findViewById(checkedId);
        trackViewOnClick(checked != null ? checked : group);
    }

    public static void trackFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
        if (fragment == null || view == null) {
            return;
        }
        DebugLog.logInfo("AppViewCreated", "screen_name=" + fragment.getClass().getName()
                + " restored=" + (savedInstanceState != null));
    }

    public static void trackFragmentResume(Fragment fragment) {
        if (fragment != null && !fragment.isHidden() && fragment.getUserVisibleHint()) {
            trackPage(fragment, true);
        }
    }

    public static void trackFragmentPause(Fragment fragment) {
        if (fragment != null && !fragment.isHidden() && fragment.getUserVisibleHint()) {
            trackPage(fragment, false);
        }
    }

    public static void trackOnHiddenChanged(Fragment fragment, boolean hidden) {
        if (fragment != null && fragment.isResumed() && fragment.getUserVisibleHint()) {
            trackPage(fragment, !hidden);
        }
    }

    public static void trackFragmentSetUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        if (fragment != null && fragment.isResumed() && !fragment.isHidden()) {
            trackPage(fragment, isVisibleToUser);
        }
    }

    private static void trackPage(Fragment fragment, boolean entered) {
        DebugLog.logInfo(entered ? "AppViewScreen" : "AppViewScreenEnd",
                "screen_name=" + fragment.getClass().getName());
    }
}
