package request;

import app.util.AppLogger;

/**
 * Logs API request statistics. The level the server sets is a bit mask: bit 1 logs each request
 * with its sizes, bit 2 logs response and timeout times.
 */
public final class RequestLogger {
    private static final RequestLogger INSTANCE = new RequestLogger();
    /**
     * Starts at 1, so per-request logging is on until the server sets a level.
     */
    private volatile int flags = 1;

    private RequestLogger() {
    }

    public static RequestLogger getInstance() {
        return INSTANCE;
    }

    public int getFlags() {
        return flags;
    }

    public void setLogLevel(int level) {
        // Stored as given, e.g. 3 sets both bits. The log methods below never test the flags;
        // callers check the bits first.
        flags = level;
    }

    public void logRequest(boolean completed, int requestType, int code, long paramsSize, long length, long time) {
        AppLogger.logDebug("request", (completed ? "done" : "timeout") + " type=" + requestType + " code=" + code
                + " params=" + paramsSize + "B body=" + length + "B " + time + "ms");
    }

    public void logResponse(long time) {
        AppLogger.logDebug("request", "response in " + time + "ms");
    }

    public void logTimeoutTime(long time) {
        AppLogger.logDebug("request", "timeout after " + time + "ms");
    }
}
