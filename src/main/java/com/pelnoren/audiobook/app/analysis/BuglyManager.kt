package com.pelnoren.audiobook.app.analysis

import android.content.Context
import android.util.Log

/**
 * Crash and error reports of the app (Bugly's place; the SDK is not in the build): report logs
 * the throwable and keeps the last ones, updateUserConfig keeps the device data sent with them.
 */
object BuglyManager {
    private const val TAG = "BuglyManager"
    private const val MAX_KEPT = 20

    private val reports = ArrayDeque<Throwable>()
    private val userData = HashMap<String, Any>()

    @JvmStatic
    fun report(throwable: Throwable?) {
        if (throwable == null) return
        Log.e(TAG, "reported", throwable)
        synchronized(reports) {
            if (reports.size >= MAX_KEPT) reports.removeFirst()
            reports.addLast(throwable)
        }
    }

    @JvmStatic
    fun getReports(): List<Throwable> = synchronized(reports) { reports.toList() }

    /** Keeps the device data (and the checker's version and the time taken) as user data. */
    @JvmStatic
    fun updateUserConfig(context: Context?, info: Map<String, Any>?, version: String?, time: Long) {
        synchronized(userData) {
            if (info != null) userData.putAll(info)
            userData["antiVersion"] = version ?: ""
            userData["userDataTime"] = time
        }
    }

    @JvmStatic
    fun getUserData(): Map<String, Any> = synchronized(userData) { HashMap(userData) }
}
