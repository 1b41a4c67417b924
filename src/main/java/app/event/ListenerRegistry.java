package app.event;

import java.util.concurrent.Executor;

public interface ListenerRegistry {
    void register(Class type, EventListener eventListener);

    void registerOnExecutor(Class type, Executor executor, EventListener eventListener);
}
