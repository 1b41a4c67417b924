/*
 * Lets callers register an EventListener for a Class type, either alone or together with an
 * Executor.
 */
package app.event;

import app.event2.EventListener;

import java.util.concurrent.Executor;

public interface ListenerRegistry {
    void register(Class type, EventListener eventListener);

    void registerOnExecutor(Class type, Executor executor, EventListener eventListener);
}
