/*
 * Forwards each Android activity lifecycle callback to every registered listener. Listeners are
 * held in a HashSet, so adding one twice registers it once, and the order in which listeners are
 * called is not fixed. Each listener runs in its own try block, so an exception from one is logged
 * and the others still get the callback.
 */
package app.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.support.DebugLog;

public final class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * A listener must implement this type, not just ActivityLifecycleCallbacks, to be added,
     * though it declares no methods of its own.
     */
    public interface LifecycleListener extends Application.ActivityLifecycleCallbacks {}

    /**
     * Raw set of LifecycleListener objects; each callback casts the elements back to that type.
     */
    public final Set listeners = new HashSet();

    /**
     * Returns a new dispatcher with no listeners on each call; nothing is cached.
     */
    public static LifecycleDispatcher create() {
        return new LifecycleDispatcher();
    }

    /**
     * A null listener is ignored, and the set drops a duplicate.
     */
    public void addListener(LifecycleListener listener) {
        if (listener == null) return;
        this.listeners.add(listener);
    }

    /**
     * The same pattern repeats in every callback below: iterate, skip null, pass on the same
     * arguments, then log and continue on an exception.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            if (listener == null) continue;
            // Only Exception is caught; an Error thrown by a listener still propagates and ends
            // the loop.
            try {
                listener.onActivityCreated(activity, bundle);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            if(listener == null){
                continue;
            }

            try {
                listener.onActivityDestroyed(activity);
            } catch (Exception e){
                DebugLog.logException(e);
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            if(listener == null) {
                continue;
            }
            try {
                listener.onActivityPaused(activity);
            } catch (Exception e){
                DebugLog.logException(e);
            }
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            if(listener == null) {
                continue;
            }
            try {
                listener.onActivityResumed(activity);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            if(listener == null) {
                continue;
            }
            try {
                listener.onActivitySaveInstanceState(activity, bundle);
            } catch (Exception ex) {
                DebugLog.logException(ex);
            }
        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            if(listener == null){
                continue;
            }
            try {
                listener.onActivityStarted(activity);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            LifecycleListener listener = (LifecycleListener) iterator.next();
            if(listener == null) {
                continue;
            }
            try {
                listener.onActivityStopped(activity);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }
}
