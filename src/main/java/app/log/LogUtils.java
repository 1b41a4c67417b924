/*
 * Wraps android.util.Log so each message is written only when Log.isLoggable allows its level for
 * the prefixed tag. Format strings are expanded only after that check passes. Every tag goes
 * through buildTag, which adds the TRuntime. prefix and, below API 26, cuts the result to 23
 * characters.
 */
package app.log;

import android.os.Build;
import android.util.Log;

public abstract class LogUtils {
    public static void debug(String tag, String format, Object arg) {
        String buildTag = buildTag(tag);
        // 3, 4, 5 and 6 are Log.DEBUG, Log.INFO, Log.WARN and Log.ERROR, matching the Log method
        // each wrapper calls.
        if (Log.isLoggable(buildTag, 3)) {
            Log.d(buildTag, String.format(format, arg));
        }
    }

    public static void debugVarargs(String tag, String format, Object... args) {
        String buildTag = buildTag(tag);
        if (Log.isLoggable(buildTag, 3)) {
            Log.d(buildTag, String.format(format, args));
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        String buildTag = buildTag(tag);
        if (Log.isLoggable(buildTag, 6)) {
            Log.e(buildTag, message, throwable);
        }
    }

    public static void info(String tag, String format, Object arg) {
        String buildTag = buildTag(tag);
        if (Log.isLoggable(buildTag, 4)) {
            Log.i(buildTag, String.format(format, arg));
        }
    }

    public static void warn(String tag, String format, Object arg) {
        String buildTag = buildTag(tag);
        if (Log.isLoggable(buildTag, 5)) {
            Log.w(buildTag, String.format(format, arg));
        }
    }

    public static String buildTag(String tag) {
        if (Build.VERSION.SDK_INT < 26) {
            tag = concatTag("TRuntime.", tag);
        } else {
            tag = "TRuntime." + tag;
        }
        return tag;
    }

    // Log tags are limited to 23 characters before API 26
    public static String concatTag(String prefix, String tag) {
        String combined = prefix + tag;
        // Prefix TRuntime. plus tag ExampleSchedulerTask is 29 characters and is cut to
        // TRuntime.ExampleSchedul; a null tag becomes TRuntime.null.
        if (combined.length() > 23) {
            return combined.substring(0, 23);
        }
        return combined;
    }
}
