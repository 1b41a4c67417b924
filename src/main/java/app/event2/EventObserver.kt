/*
 * Forwards events with ids 2 and 3 to the no-argument onEvent and ignores all others.
 */
package app.event2

interface EventObserver : EventListener{
    fun onEvent()

    override fun onEvent(data: Any?, eventId: Int, vararg args: Any?) {
        when (eventId) {
            2, 3 -> {
                onEvent()
            }
            else -> {}
        }
    }
}
