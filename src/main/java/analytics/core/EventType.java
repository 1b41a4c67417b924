/*
 * Event kinds, each pairing the name string it carries with a trackable flag; only EVENT_CUSTOM is
 * not trackable. allTypes returns a fresh array on each call.
 */
package analytics.core;

public enum EventType {
    TRACK("track", true),
    TRACK_LOGIN("track_login", true),
    EVENT_CUSTOM("event", false),
    LOG("log", true);
    public final String eventName;
    public final boolean isTrackable;
    EventType(final String name, final boolean trackable) {
        this.eventName = name;
        this.isTrackable = trackable;
    }

    public static EventType[] allTypes() {
        return new EventType[]{TRACK, TRACK_LOGIN, EVENT_CUSTOM, LOG};
    }
}
