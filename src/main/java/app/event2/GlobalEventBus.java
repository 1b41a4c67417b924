/*
 * Holds one shared EventBus in a static field and wraps subscribe, post and unsubscribe as static
 * calls. Each wrapper does nothing while instance is null, so initialize must run first. Calling
 * initialize again replaces the bus, and earlier subscriptions stay behind on the old instance.
 */
package app.event2;

public class GlobalEventBus extends EventBus {

    public static GlobalEventBus instance;

    public static void subscribeAll(EventListener listener, int... events) {
        if (instance != null) {
            if (events != null && events.length > 0) {
                int[] array = events;
                int length = events.length;

                for (int i = 0; i < length; ++i) {
                    int event = array[i];
                    instance.subscribe(event, listener);
                }
            }
        }
    }

    public static void initialize() {
        instance = new GlobalEventBus();
    }

    public static void postGlobal(int eventId, Object... params) {
        if (instance != null) {
            instance.post(eventId, params);
        }
    }

    public static void unsubscribeGlobal(EventListener listener) {
        if (instance != null) {
            instance.unsubscribe(listener);
        }
    }

}
