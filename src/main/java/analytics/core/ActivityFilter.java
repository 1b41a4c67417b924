/*
 * Null-safe checks of whether an activity or any object is ignored by its runtime class;
 * isIgnoredClass answers false for every class, so each check returns false.
 */
package analytics.core;

import android.app.Activity;

public abstract class ActivityFilter {


    public static boolean isIgnoredActivity(Activity activity) {
        if (activity != null) {
            return isIgnoredClass(activity.getClass());
        }
        return false;
    }

    public static boolean isIgnoredObject(Object object) {
        if (object != null) {
            return isIgnoredClass(object.getClass());
        }
        return false;
    }

    public static boolean isIgnoredClass(Class clazz){
        return false;
    }
}
