package util;

import app.support.DebugLog;

/**
 * Debug logging for the media cache: lines go to DebugLog under the given tag.
 */
public abstract class Logger {

    public static void logDebug(String tag, String message) {
        DebugLog.logDebug(tag, message);
    }

    public static void logError(String tag, Throwable error) {
        // String.valueOf gives "null" for a null error instead of throwing.
        DebugLog.logDebugThrowable(tag, String.valueOf(error), error);
    }
}
