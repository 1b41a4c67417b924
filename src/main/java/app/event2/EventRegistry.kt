/*
 * Shared instance that subscribes an EventObserver to ids 2 and 3 on GlobalEventBus.
 */
package app.event2

class EventRegistry {
    companion object {
        val instance = EventRegistry()
    }

    fun register(eventObserver: EventObserver) {
        GlobalEventBus.subscribeAll(
            eventObserver,
            2,
            3
        )
    }
}
