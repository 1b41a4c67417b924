package analytics.core;

/**
 * The settings SdkConfig adds to ConfigOptions: where and how events are sent, which auto-track
 * events are kept, and how much is stored.
 */
public abstract class BaseConfigOptions extends ConfigOptions {
    /** The collector's base URL; the app's default is https://collector.example. */
    public String serverUrl;
    /** Mask of the AppEvent codes that are tracked (see DataApi.isEventIgnored). */
    public int threadCount;
    public boolean compressionEnabled;
    public boolean gzipEnabled;
    /** Whether sent events carry the user's uid. */
    public boolean trackingEnabled;
    public boolean optedOut;
    public int retentionMinutes;
    public int maxRetentionMinutes;
    /** Stored events above this count are sent at once. */
    public int queueSize;
    /** The wait before stored events are sent, in milliseconds. */
    public int timeoutMillis;
    public long storageBytes;
    /**
     * Whether flushes take the provider's flush flag, so that processes sharing the store do not
     * send the same rows at once.
     */
    public boolean sendLockEnabled;

    /**
     * Returns sendLockEnabled as it stands, so changing the field later changes the answer.
     */
    public boolean useSendLock() {
        return sendLockEnabled;
    }
}
