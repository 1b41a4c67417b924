package analytics.core;

/**
 * <p>
 * Timestamp getter/setter helper
 *
 */
public abstract class TimestampHolder {
    /**
     * Zero means unset, so getTimestamp reads the clock until a positive value is stored.
     */
    public long timestamp = 0;

    /**
     * Returns the user-defined timestamp if it is positive, otherwise the clock's value.
     * @return timestamp to use
     */
    public long getTimestamp() {
        if (timestamp <= 0) {
            return DeviceInfo.Clock.now();
        }
        return timestamp;
    }

    /**
     * Set a user-defined timestamp.
     * A value of zero or less is ignored by {@link #getTimestamp()}.
     * @param timestamp current timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
