/*
 * Stand-in for the Unity Ads SCAR adapter's DispatchGroup (the Unity Ads SDK is not served by any
 * registry): counts started requests (enter) and finished ones (leave), and runs the task given to
 * notify once every started request has finished (at once if none is pending).
 */
package com.unity3d.scar.adapter.common;

public class DispatchGroup {
    private int pending;
    private Runnable onDone;

    public void enter() {
        synchronized (this) {
            pending++;
        }
    }

    public void leave() {
        Runnable task;
        synchronized (this) {
            pending--;
            task = takeTaskIfDone();
        }
        if (task != null) {
            task.run();
        }
    }

    public void notify(Runnable task) {
        Runnable ready;
        synchronized (this) {
            onDone = task;
            ready = takeTaskIfDone();
        }
        if (ready != null) {
            ready.run();
        }
    }

    private Runnable takeTaskIfDone() {
        if (pending > 0 || onDone == null) {
            return null;
        }
        Runnable task = onDone;
        onDone = null;
        return task;
    }
}
