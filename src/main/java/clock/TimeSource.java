package clock;

/** Where the current time is read from. */
public interface TimeSource {
    /**
     * The time now in milliseconds; the implementation picks the clock.
     */
    long currentTimeMillis();
}
