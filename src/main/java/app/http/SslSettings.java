package app.http;

/**
 * The one TLS setup the SDK's requests use, set once per process.
 */
public final class SslSettings {
    /**
     * Volatile, so a setup stored by init on one thread is seen by readers on other threads.
     */
    private static volatile SslConfig config;

    private SslSettings() {
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static void init(SslConfig sslConfig) {
        config = sslConfig;
    }

    /** The setup given to init, or null before it. */
    public static SslConfig getConfig() {
        return config;
    }
}
