/*
 * Keeps an ordered list of the app's live activities and a process-wide background flag, both fed
 * by Android lifecycle callbacks registered through init. Creation appends an activity and
 * destruction removes it, so the list runs from oldest to newest, and most lookups and finishing
 * walk it while holding one shared lock. A count of started activities detects each switch between
 * background and foreground. Each switch flips the static flag, and a return to the foreground,
 * once a background time exists, adds the time spent away to a running total measured with the
 * server clock from TimeUtils. A listener given at registration receives the per-activity events
 * and the switch events.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.config.AppConfig;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

public final class ActivityTracker {
    /**
     * Activities in creation order, newest last; lookups, removals and finishing all read or
     * change this one list.
     */
    public final LinkedList activities = new LinkedList();
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Starts true, so the first activity ever started triggers the foreground switch in
     * onActivityStarted.
     */
    public static volatile boolean foreground = true;
    /**
     * Running sum, in server-clock milliseconds, of the spans between moving to the background and
     * coming back; only addPausedTime changes it.
     */
    public static long totalPausedTime = 0L;
    /**
     * Receives the events that lifecycleCallbacks forwards; onBackground and onForeground default
     * to doing nothing, so implementers may skip them.
     */
    public interface ActivityCallback {
        void onActivityCreated(Activity activity, Bundle bundle);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        default void onBackground(Activity activity) {
        }

        default void onForeground(Activity activity) {
        }
    }

    public interface ActivityPredicate {
        boolean test(Activity activity);
    }

    /**
     * Adapts an optional predicate: with null it accepts every activity, which is how
     * getTopActivity takes the newest entry.
     */
    public static class PredicateWrapper implements ActivityPredicate {
        public final ActivityPredicate predicate;

        public PredicateWrapper(ActivityPredicate predicate) {
            this.predicate = predicate;
        }

        public boolean test(Activity activity) {
            return predicate != null ? predicate.test(activity) : true;
        }
    }
    /**
     * Server time of the last move to the background; it stays 0 until the first one, which tells
     * onActivityStarted that there is no span to add.
     */
    public long lastBackgroundTime;
    /**
     * Set by register; while it is null, activities are still tracked but no events are forwarded.
     */
    public volatile ActivityCallback listener;
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Activities started and not yet stopped; the step from 0 to 1 marks the return to the
        // foreground, and the drop to 0 marks the move to the background.
        public int startedCount = 0;

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The activity is appended before the listener hears of it, so the listener already
            // finds it in the list.
            ActivityTracker.addActivity(ActivityTracker.this, activity);
            ActivityCallback callback = listener;
            if (callback != null) {
                callback.onActivityCreated(activity, savedInstanceState);
            }
        }

        // Only removes the activity; the listener has no destroy event.
        public void onActivityDestroyed(Activity activity) {
            ActivityTracker.removeActivity(ActivityTracker.this, activity);
        }

        public void onActivityPaused(Activity activity) {
            // AppConfig learns of the pause before the listener does.
            AppConfig config = AppConfig.getInstance();
            config.onActivityPaused(activity);
            ActivityCallback callback = listener;
            if (callback != null) {
                callback.onActivityPaused(activity);
            }
        }

        public void onActivityResumed(Activity activity) {
            ActivityCallback callback = listener;
            if (callback != null) {
                callback.onActivityResumed(activity);
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
            ++startedCount;
            ActivityCallback callback = listener;
            // Only the first started activity counts, and only while the flag says background;
            // with one activity open, starting a second raises the count to 2 and skips this
            // block.
            if (startedCount == 1 && ActivityTracker.isForeground()) {
                AppLogger.logDebug("XXXXX", "\u5e94\u7528\u8fdb\u5165\u524d\u53f0");
                ActivityTracker.setForeground(false);
                // Adds the away span only once a background time exists: going to the background
                // at 1000 and returning at 4000 adds 3000, while at first launch the time is 0 and
                // nothing is added.
                if (ActivityTracker.getLastBackgroundTime(ActivityTracker.this) > 0L) {
                    ActivityTracker.addPausedTime(TimeUtils.getServerTimeMillis() - ActivityTracker.getLastBackgroundTime(ActivityTracker.this));
                }

                // The switch is reported before onActivityStarted, so listeners see onForeground
                // first.
                if (callback != null) {
                    ActivityTracker.getListener(ActivityTracker.this).onForeground(activity);
                }
            }

            if (callback != null) {
                ActivityTracker.getListener(ActivityTracker.this).onActivityStarted(activity);
            }
        }

        public void onActivityStopped(Activity activity) {
            --startedCount;
            ActivityCallback callback = listener;
            // The stop is reported before the background switch, the reverse of the order used on
            // start.
            if (callback != null) {
                callback.onActivityStopped(activity);
            }
            // Android starts the next activity before stopping the previous one, so moving between
            // activities keeps the count above zero and only the last visible activity stopping
            // reaches here.
            if (startedCount <= 0 && !ActivityTracker.isForeground()) {
                AppLogger.logDebug("XXXXX", "\u5e94\u7528\u9000\u51fa\u540e\u53f0");
                ActivityTracker.setForeground(true);
                // Stamps the server time so that the next return can work out how long the app was
                // away.
                ActivityTracker.setLastBackgroundTime(
                        ActivityTracker.this,
                        TimeUtils.getServerTimeMillis());
                if (listener != null) {
                    listener.onBackground(activity);
                }
            }
        }
    };
    /**
     * Single shared tracker that every static helper delegates to.
     */
    public static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Returns the tracker's own list rather than a copy, without taking the lock.
     */
    public static LinkedList getActivities() {
        return INSTANCE.activities;
    }

    /**
     * The activity created just before the given one, or null.
     */
    public static Activity getActivityBefore(Activity activity) {
        return INSTANCE.findPrevious(activity);
    }

    /**
     * Scans from the newest entry with an accept-all predicate, so this is the most recently
     * created live activity, or null when the list is empty.
     */
    public static Activity getTopActivity() {
        return INSTANCE.findActivity(new PredicateWrapper(null));
    }

    /**
     * Activities created before this call never enter the list, because only registered callbacks
     * add them.
     */
    public static void init(Application application, ActivityCallback callback) {
        INSTANCE.register(application, callback);
    }

    public static boolean isAppForeground() {
        // the flag is true while the app is in the background: the first started activity clears
        // it, the last stopped one sets it
        return !foreground;
    }

    /**
     * Matches exact classes only; an instance of a subclass does not count.
     */
    public static boolean hasActivity(Class activityClass) {
        return INSTANCE.containsActivity(activityClass);
    }

    public static void finishActivities(Class activityClass) {
        INSTANCE.finishActivitiesOf(activityClass);
    }

    /**
     * Finishes every tracked activity, newest first, and then notifies AppConfig.
     */
    public static void finishAll() {
        INSTANCE.clearActivities();
        AppConfig.onActivitiesFinished();
    }

    public static void addActivity(ActivityTracker tracker, Activity activity) {
        tracker.pushActivity(activity);
    }

    /**
     * Pops from the newest end until the list is empty, finishing entries that are not already
     * finishing; exceptions from finish are swallowed so that one failure does not stop the rest.
     */
    public final void clearActivities() {
        lock.lock();

        try {
            while (true) {
                if (activities.size() > 0) {
                    Activity activity = null;
                    try {
                        activity = (Activity) activities.removeLast();
                    } catch (NoSuchElementException e) {
                    }

                    if (activity != null && !activity.isFinishing()) {
                        try {
                            activity.finish();
                        } catch (Exception e) {
                        }
                    }
                    continue;
                }
                break;
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns false for a null or empty class list without locking; otherwise it stops at the
     * first activity whose exact class is listed.
     */
    public final boolean containsActivity(Class... activityClasses) {
        boolean contains = false;
        if (activityClasses != null && activityClasses.length > 0) {
            lock.lock();

            try {
                Iterator iterator = activities.iterator();

                while (iterator.hasNext()) {
                    Activity activity = (Activity) iterator.next();
                    if (activity != null) {
                        Class activityClass = activity.getClass();
                        Class[] classes = activityClasses;
                        int count = activityClasses.length;

                        for (int i = 0; i < count; ++i) {
                            Class c = classes[i];
                            if (c == activityClass) {
                                contains = true;
                                break;
                            }
                        }

                        if (contains) {
                            break;
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        return contains;
    }

    /**
     * Walks from newest to oldest and returns the first activity the predicate accepts, or null; a
     * caught index error also ends in null.
     */
    public final Activity findActivity(ActivityPredicate predicate) {
        lock.lock();
        Activity activity = null;
        try {
            for (int i = activities.size() - 1; i >= 0; --i) {
                activity = (Activity) activities.get(i);
                if (predicate.test(activity)) {
                    return activity;
                }
            }
        } catch (IndexOutOfBoundsException e) {
        } finally {
            lock.unlock();
        }

        return null;
    }

    /**
     * Finds the entry directly before the given one, compared by identity. With [A, B, C], C sits
     * at index 2 and B is returned; A gives index -1, and a missing activity leaves index at the
     * list size, and both of these become null.
     */
    public final Activity findPrevious(Activity activity) {
        Activity previous = null;
        if (activity != null) {
            lock.lock();

            int index;
            try {
                for (index = 0; index < activities.size(); ++index) {
                    if (activities.get(index) == activity) {
                        index -= 1;
                        break;
                    }
                }

                if (index < 0 || index >= activities.size()) {
                    index = -1;
                }

                if (index >= 0 && index < activities.size()) {
                    previous = (Activity) activities.get(index);
                }
            } catch (IndexOutOfBoundsException e) {
            } finally {
                lock.unlock();
            }
        }

        return previous;
    }

    /**
     * Finds the oldest instance of the exact class, then finishes and removes it along with every
     * activity created after it, newest first. With [A, B, C, D] and B's class it finishes D, C
     * and B and leaves [A]; with no match the list stays as is.
     */
    public final void finishActivitiesOf(Class activityClass) {
        if (activities != null) {
            int index = -1;
            int size = activities.size();

            for (int i = 0; i < size; ++i) {
                if (((Activity) activities.get(i)).getClass().equals(activityClass)) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                for (int i = size - 1; i >= index; --i) {
                    Activity activity = (Activity) activities.get(i);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }

                    // The entry is removed here directly, so the later destroy callback finds
                    // nothing left to remove.
                    activities.remove(i);
                }
            }
        }

    }

    /**
     * Static accessors the anonymous callbacks use to reach the tracker's fields.
     */
    public static ActivityCallback getListener(ActivityTracker tracker) {
        return tracker.listener;
    }

    public static long getLastBackgroundTime(ActivityTracker tracker) {
        return tracker.lastBackgroundTime;
    }

    public static long setLastBackgroundTime(ActivityTracker tracker, long value) {
        return tracker.lastBackgroundTime = value;
    }

    /**
     * Returns the new total.
     */
    public static long addPausedTime(long value) {
        return totalPausedTime += value;
    }


    public static boolean setForeground(boolean val) {
        return foreground = val;
    }

    public static boolean isForeground() {
        return ActivityTracker.foreground;
    }

    /**
     * Ignores null; duplicates are not checked, so an activity added twice appears twice.
     */
    public final void pushActivity(Activity activity) {
        if (activity != null) {
            lock.lock();

            try {
                activities.add(activity);
            } finally {
                lock.unlock();
            }

        }
    }

    /**
     * Registers lifecycleCallbacks with the application when one is given, then stores the
     * listener; with a null application only the listener is replaced.
     */
    public final void register(Application application, ActivityCallback callback) {
        lock.lock();

        try {
            if (application != null) {
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }

            listener = callback;
        } finally {
            lock.unlock();
        }
    }

    public static void removeActivity(ActivityTracker tracker, Activity activity) {
        tracker.removeActivityInstance(activity);
    }

    /**
     * Removes only the newest entry equal to the activity, scanning from the end.
     */
    public final void removeActivityInstance(Activity activity) {
        if (activity != null) {
            lock.lock();

            try {
                for (int i = activities.size() - 1; i >= 0; --i) {
                    Activity stackActivity = (Activity) activities.get(i);
                    if (stackActivity != null && stackActivity.equals(activity)) {
                        activities.remove(i);
                        break;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            } finally {
                lock.unlock();
            }
        }
    }

}
