package com.pelnoren.audiobook.app.analysis

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport

/**
 * Crash and error reports of the app, handed on to Bugly's CrashReport: report posts the caught
 * throwable, updateUserConfig puts the device data sent with the reports as user data.
 */
object BuglyManager {

    @JvmStatic
    fun report(throwable: Throwable?) {
        // The throwable is reported as a caught exception; the app keeps running.
        CrashReport.postCatchedException(throwable)
    }

    /** Puts the device data (and the checker's version and the time taken) as user data. */
    @JvmStatic
    fun updateUserConfig(context: Context?, info: Map<String, Any>?, version: String?, time: Long) {
        if (info != null) {
            for ((key, value) in info) {
                // Each value is sent as its toString text.
                CrashReport.putUserData(context, key, value.toString())
            }
        }
        // A null version is sent as an empty string.
        CrashReport.putUserData(context, "antiVersion", version ?: "")
        // The time is sent in decimal.
        CrashReport.putUserData(context, "userDataTime", time.toString())
    }
}
