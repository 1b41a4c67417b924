/*
 * Receives each dispatched event with its sender, integer id and any extra arguments.
 */
package app.event2;

public interface EventListener {
    void onEvent(Object sender, int eventId, Object... params);
}
