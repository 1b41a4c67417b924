/*
 * Wraps Android logcat output and a DataApi collector behind static helpers. Every level-specific
 * helper funnels into writeLog, which returns at once while DEBUG is false, so those calls print
 * nothing; log and logJson additionally forward a field map to
 * DataApi.getDefaultInstance().logMessage regardless of DEBUG.
 */
package app.util

import analytics.core.DataApi
import android.util.Log
import org.json.JSONObject
import java.util.Locale

object AppLogger {
    private val DEBUG = false

    // Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    @JvmStatic
    fun logDebug() {
        writeLog(2, null, "")
    }

    @JvmStatic
    fun logDebug(obj: Any?) {
        writeLog(2, null, obj)
    }

    @JvmStatic
    fun logDebug(tag: String?, obj: Any?) {
        writeLog(2, tag, obj)
    }

    @JvmStatic
    fun logError(obj: Any?) {
        writeLog(5, null, obj)
    }

    @JvmStatic
    fun logError(tag: String?, obj: Any?) {
        writeLog(5, tag, obj)
    }

    @JvmStatic
    fun logWarn(tag: String?, obj: Any?) {
        writeLog(4, tag, obj)
    }

    /**
     * A web page's log line for the collector: its type (e.g. "app.http"), the page address, the
     * page's common parameters, a message and a level, sent through DataApi.
     */
    @JvmStatic
    fun info(tag: String?, obj: Any?) {
        writeLog(3, tag, obj)
    }

    @JvmStatic
    fun error(tag: String?, obj: Any?) {
        logError(tag, obj)
    }

    /**
     * Flattens params into a string-keyed map, skipping null keys and values, always adds "url"
     * (empty when null), and adds "message" and "level" only when given; e.g. params {a=1,
     * b=null}, url null and level "error" give {a=1, url=, level=error} at priority 5, while any
     * other level uses 3.
     */
    @JvmStatic
    fun log(type: String, url: String?, params: Map<*, *>?, message: String?, level: String?) {
        val extra = HashMap<String, Any>()
        params?.forEach { (k, v) -> if (k != null && v != null) extra[k.toString()] = v }
        extra["url"] = url ?: ""
        if (message != null) extra["message"] = message
        if (level != null) extra["level"] = level
        writeLog(if (level == "error") 5 else 3, type, extra)
        DataApi.getDefaultInstance().logMessage(type, extra)
    }

    @JvmStatic
    fun logWithLevel(type: String, url: String?, params: Map<*, *>?, level: String?) {
        log(type, url, params, null, level)
    }

    @JvmStatic
    fun logEvent(type: String, url: String?, params: Map<*, *>?) {
        log(type, url, params, null, "info")
    }

    /** Sends a log the page built itself ("type" names it, "extra" its fields); false when it has no type. */
    @JvmStatic
    fun logJson(json: JSONObject?): Boolean {
        // optString yields an empty string for a missing key, so both a null json and one without
        // "type" return false; otherwise every non-null field, including "type" itself, is copied.
        val type = json?.optString("type")
        if (type.isNullOrEmpty()) return false
        val extra = HashMap<String, Any>()
        json.keys().forEach { key -> json.opt(key)?.let { extra[key] = it } }
        DataApi.getDefaultInstance().logMessage(type, extra)
        return true
    }

    fun writeLog(priority: Int, tag: String?, obj: Any?, quick: Boolean = false) {
        var tag = tag
        if (!DEBUG) {
            return
        }

        val sb = StringBuilder()
        if (priority == 5) {
            if (DEBUG) {
                // Frame 5 of the current stack is read as the calling site, so the prefix depends
                // on the call depth between the caller and this line; it reads like "[
                // (Foo.kt:42)#Bar ] " with the method name capitalized.
                val elements = Thread.currentThread().stackTrace
                val fileName = elements[5].fileName
                val methodName = elements[5].methodName
                val lineNumber = elements[5].lineNumber

                if (tag == null) {
                    tag = fileName
                }

                val position =
                    methodName.substring(0, 1).uppercase(Locale.getDefault()) + methodName.substring(1)

                sb.append("[ (").append(fileName).append(":").append(lineNumber).append(")#")
                    .append(position).append(" ] ")
            } else {
                if (tag == null){
                    tag = "logger"

                }
            }
        }else {

            if (tag == null) {
                tag = "logger"
            }
        }

        val log: String?

        if (obj == null) {
            log = "Log with null Object"
        } else {
            if (obj is Exception) {
                // For an exception with a cause, only the cause is printed, not the wrapping
                // exception.
                log = if (obj.cause != null) {
                    obj.cause.toString() + ""
                } else {
                    obj.toString()
                }
            } else {
                log = obj.toString()
            }
        }

        sb.append(log)

        if (quick) {
            sb.append(" @ ").append(TimeUtils.formatNowWithPattern("MM-dd HH:mm:ss.SSS"))
        }

        val message = sb.toString()

        // Priorities outside 1 to 5 fall through every branch and print nothing.
        when (priority) {
            1 -> Log.v(tag, message)
            2 -> Log.d(tag, message)
            3 -> Log.i(tag, message)
            4 -> Log.w(tag, message)
            5 -> Log.e(tag, message)
        }
    }
}
