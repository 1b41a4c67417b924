/*
 * Counts pending work atomically and exposes a pause flag and lock. isIdle is true only at a count
 * of zero.
 */
package app.core;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class IdleTracker {
    public final AtomicInteger pendingCount = new AtomicInteger();
    public boolean paused = false;
    public final ReentrantLock lock = new ReentrantLock();

    public boolean isIdle() {
        return pendingCount.get() == 0;
    }

}
