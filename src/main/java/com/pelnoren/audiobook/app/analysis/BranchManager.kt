package com.pelnoren.audiobook.app.analysis

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.util.AppLogger
import org.json.JSONObject

/**
 * Branch (deep links and attribution) as the app uses it. The Branch SDK is not in the build, so
 * events are only logged, and a session's link data is read from the opening link itself: its
 * query parameters become the JSON handed to the callback.
 */
class BranchManager {

    fun interface SessionCallback {
        fun onSessionData(data: JSONObject)
    }

    fun eventBuy(description: String?, amount: Double, feature: String?, currency: String?, transactionId: String?) {
        AppLogger.logDebug(TAG, "buy $description $amount $currency feature=$feature transaction=$transactionId")
    }

    fun eventOther(eventName: String, bundle: Bundle?) {
        AppLogger.logDebug(TAG, "event $eventName $bundle")
    }

    /** Starts a session for the link the app was opened with; the callback gets its parameters. */
    fun buildSession(activity: Activity?, uri: Uri?, callback: SessionCallback?) {
        // Without a link or a callback, nothing is reported.
        if (uri == null || callback == null) return
        val data = JSONObject()
        try {
            for (name in uri.queryParameterNames) {
                // For a name that repeats, only its first value is taken.
                data.put(name, uri.getQueryParameter(name))
            }
        } catch (e: Exception) {
            // A non-hierarchical link throws here; then the callback is not called at all.
            AppLogger.logError(TAG, e)
            return
        }
        callback.onSessionData(data)
    }

    /** The app link a Branch link carries (its "link" parameter), or null. */
    fun parseBranchLinkData(intent: Intent?): String? {
        val uri = intent?.data ?: return null
        return try {
            // Throws for a non-hierarchical link, which reads as null.
            uri.getQueryParameter("link")
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val TAG = "BranchManager"
        private val instance = BranchManager()

        @JvmStatic
        fun ins(): BranchManager = instance
    }
}
