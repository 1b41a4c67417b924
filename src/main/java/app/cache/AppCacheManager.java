package app.cache;

import java.util.HashMap;
import java.util.Map;

import app.http.RequestConfig;
import app.http.RequestDispatcher;
import httpengine.HttpEngine;

/**
 * Holds the API client built from the app's request config: its engine, and the common headers
 * every request (and the web pages) send.
 */
public final class AppCacheManager {
    private static final AppCacheManager INSTANCE = new AppCacheManager();
    private static volatile HttpEngine engine;
    private static volatile RequestConfig config;

    private AppCacheManager() {
    }

    public static AppCacheManager getInstance() {
        return INSTANCE;
    }

    public static synchronized void initialize(RequestConfig requestConfig) {
        // Only the first call builds an engine; later calls keep it and its config until
        // clearCache runs.
        if (engine != null) {
            return;
        }
        config = requestConfig;
        engine = new HttpEngine(RequestDispatcher.create(requestConfig));
    }

    /**
     * Shuts the engine down; initialize builds a new one.
     */
    public static synchronized void clearCache() {
        // Both fields are cleared, so getHeaders returns null and the next initialize builds a new
        // engine from its config.
        if (engine != null) {
            engine.shutdown();
        }
        engine = null;
        config = null;
    }

    /**
     * getEngine and getHttpEngine return the same field: null before initialize and after
     * clearCache.
     */
    public static HttpEngine getEngine() {
        return engine;
    }

    public static HttpEngine getHttpEngine() {
        return engine;
    }

    /**
     * The common headers, or null before initialize.
     */
    public Map getHeaders() {
        RequestConfig c = config;
        // A copy, so a caller may change the map without changing the config's headers.
        return c == null || c.getHeaders() == null ? null : new HashMap(c.getHeaders());
    }

    /**
     * The common parameters web pages get: the same values as the common headers.
     */
    public Map getCommonParams() {
        return getHeaders();
    }
}
