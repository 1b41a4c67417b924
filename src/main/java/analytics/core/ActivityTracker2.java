/*
 * Keeps, through activity lifecycle callbacks, a weak reference to the most recently created or
 * resumed activity and the decor view hash of the last resumed root activity. It also stores the
 * screen name reported for a fragment that has no parent fragment. One lazily created instance is
 * shared, and only registering it with the application feeds it callbacks, so getCurrentActivity
 * returns null until the first create or resume. Only onActivityCreated and onActivityResumed do
 * work; every other callback body is empty.
 */
package analytics.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import app.support.DebugLog;

/**
 * <p>
 * Keeps the current activity and the screen name set by fragments
 *
 */
public final class ActivityTracker2 implements Application.ActivityLifecycleCallbacks {

    /**
     * Last screen name accepted from a top-level fragment; names reported by nested fragments
     * leave it unchanged.
     */
    public String screenName = null;
    /**
     * Reset to -1 when a root activity is created, then set to the decor view's hashCode once that
     * root activity resumes with a window; child activities never change it.
     */
    public int windowHash = -1;
    /**
     * Weak, so holding it does not keep a finished activity reachable; it starts empty, so get()
     * returns null before any callback.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);


    /**
     * Volatile is required by the double-checked locking below so that another thread never sees a
     * partly constructed instance.
     */
    public static volatile ActivityTracker2 instance = null;
    public static ActivityTracker2 getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ActivityTracker2.class) {
                if (instance == null) {
                    instance = new ActivityTracker2();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Stored before the isChild test, so child activities also become the current activity.
        setActivity(activity);
        if (!activity.isChild()) {
            // A new root activity clears the previous window hash until onActivityResumed records
            // its decor view.
            windowHash = -1; // root
        }
    }

    public Activity getCurrentActivity() {
        return this.activityRef.get();
    }

    public final void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Uses reflection so any fragment class with a public getParentFragment works; a null fragment
     * or a class without that method throws, the catch swallows it, and screenName stays
     * unchanged.
     */
    public void setFragmentScreenName(Object fragmentInstance, String screenName) {
        try {
            Method method = fragmentInstance.getClass().getMethod("getParentFragment");
            if (null != method) {
                Object r = method.invoke(fragmentInstance);
                // A null parent means a top-level fragment, e.g. one added directly to the
                // activity, so its name replaces screenName.
                if (null == r) {
                    this.screenName = screenName;
                    DebugLog.logDebug("YPD.AppState", "setFragmentScreenName | " + screenName + " is not nested fragment and set");
                } else {
                    // nested fragment
                    DebugLog.logDebug("YPD.AppState", "setFragmentScreenName | " + screenName + " is nested fragment and ignored");
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, so returning from another activity makes the resumed one current
        // again.
        setActivity(activity);
        Window window = activity.getWindow();
        View v = null;
        // The decor view is read only when the activity has a window; without one the stored hash
        // is left as it was.
        if (null != window) v = window.getDecorView();
        if (!activity.isChild() && v != null) {
            // root
            windowHash = v.hashCode();
        }
    }

    /*
        Unused Callbacks
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }
    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivityStopped(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPreStarted(Activity activity) {

    }

    @Override
    public void onActivityPostStarted(Activity activity) {

    }

    @Override
    public void onActivityPreResumed(Activity activity) {

    }

    @Override
    public void onActivityPostResumed(Activity activity) {

    }

    @Override
    public void onActivityPrePaused(Activity activity) {

    }

    @Override
    public void onActivityPostPaused(Activity activity) {

    }

    @Override
    public void onActivityPreStopped(Activity activity) {

    }

    @Override
    public void onActivityPostStopped(Activity activity) {

    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {

    }
}
