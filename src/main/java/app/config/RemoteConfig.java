package app.config;

/**
 * Switches for the analytics SDK that the collector hands out. Each answer is null while the
 * remote config does not set it, so the local setting applies.
 */
public abstract class RemoteConfig {
    /** Set when the remote config turns the whole SDK off; shared by all instances. */
    public static volatile boolean disabled = false;

    public static boolean isDisabled() {
        // Stays set until a later config is applied that lacks disableSDK or sets it false.
        return disabled;
    }

    /** Loads the remote config; answers change once it arrives. */
    public abstract void fetch();

    /** Whether the auto-track event of that code is dropped; null when not set remotely. */
    public abstract Boolean isEventIgnored(int eventType);

    /** Whether tracking is on; null when not set remotely. */
    public abstract Boolean isEnabled();
}
