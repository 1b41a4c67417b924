/*
 * Static facade that forwards current-activity lookups and fragment screen-name updates to the
 * single ActivityTracker2 instance.
 */
package analytics.core;

import android.app.Activity;

/**
 * <p>
 * Outer Activity proxy
 *
 */
public abstract class ActivityTracker {

    public static Activity getCurrentActivity() {
        return ActivityTracker2.getInstance().getCurrentActivity();
    }
    public static void setFragmentScreenName(Object fragmentInstance, String screenName) {
        ActivityTracker2.getInstance().setFragmentScreenName(fragmentInstance, screenName);
    }
}
