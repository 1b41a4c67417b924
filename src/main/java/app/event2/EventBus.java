/*
 * Keeps listeners per integer event id and calls them synchronously on the thread that posts.
 * dispatch, subscribe and a non-null unsubscribe all take the same ReentrantLock, so on other
 * threads, registration changes wait until the current delivery's callbacks have returned.
 */
package app.event2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class EventBus {
    public final ListenerMap listeners = new ListenerMap();
    public final ReentrantLock lock = new ReentrantLock();

    public void dispatch(Object sender, int eventId, Object... params) {
        // The lock is reentrant, so a listener that calls subscribe, unsubscribe or post from
        // onEvent on this thread does not deadlock.
        lock.lock();

        try {
            ArrayList listeners = this.listeners.getListeners(eventId);
            if (this.isNullOrEmpty(listeners)) {
                return;
            }

            // iterate over a snapshot of the listener list
            Iterator iterator = ((ArrayList) listeners.clone()).iterator();

            // Because the copy is walked, listeners added or removed during this delivery only
            // count from the next dispatch.
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                EventListener listener = (EventListener) iterator.next();
                if (listener != null) {
                    listener.onEvent(sender, eventId, params);
                }
            }
        } finally {
            lock.unlock();
        }

    }

    public final boolean isNullOrEmpty(List<EventListener> listeners) {
        return listeners == null || listeners.size() == 0;
    }

    public void post(int eventId, Object... params) {
        // The bus itself is passed as the sender.
        this.dispatch(this, eventId, params);
    }

    public void subscribe(int eventId, EventListener listener) {
        lock.lock();

        try {
            this.listeners.add(eventId, listener);
        } finally {
            lock.unlock();
        }

    }

    public void unsubscribe(EventListener listener) {
        if (listener == null) {
            return;
        }

        lock.lock();

        try {
            this.listeners.removeListener(listener);
        } finally {
            lock.unlock();
        }

    }
}
