package party.analytics.android.sdk.autotrack;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.support.DebugLog;

/**
 * Auto-tracking of view clicks: each click is logged as an app-click event with the view's id
 * name, class and text.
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
}
