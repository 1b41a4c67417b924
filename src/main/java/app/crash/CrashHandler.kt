/*
 * Installs a process-wide uncaught exception handler that saves a crash report for exceptions the
 * Facebook SDK marks as its own, then passes every exception on to the handler that was installed
 * before it. enable() also uploads saved reports when automatic app-event logging is on. Uploading
 * loads the stored report files, keeps the valid ones, sorts them and sends at most five.
 */
package app.crash

import android.util.Log
import com.facebook.FacebookSdk
import com.facebook.internal.Utility
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import org.json.JSONArray
import org.json.JSONException

class CrashHandler private constructor(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    companion object {
        private var instance: CrashHandler? = null

        private val TAG = CrashHandler::class.java.canonicalName

        /**
         * The method is synchronized, so concurrent calls install only one handler. A repeated
         * call only logs a warning, but it still attempts an upload first.
         */
        @Synchronized
        fun enable() {
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendCrashReports()
            }
            if (instance != null) {
                Log.w(TAG, "Already enabled!")
            } else {
                // The previous default handler is captured so it can be chained to after a report
                // is saved.
                val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
                instance = CrashHandler(defaultHandler)
                Thread.setDefaultUncaughtExceptionHandler(instance)
            }
        }

        fun sendCrashReports() {
            if (Utility.isDataProcessingRestricted) {
                return
            } else {
                // Every stored report file is loaded, invalid ones are dropped, and the rest are
                // ordered by InstrumentData.compareTo.
                val validReports = run {
                    val reportFiles = InstrumentUtility.listExceptionReportFiles()
                    reportFiles.map {
                        InstrumentData.Builder.load(it)
                    }
                }.filter { it.isValid }.sortedWith { o1, o2 -> o1.compareTo(o2) }
                // Upload at most 5 reports
                val reports = JSONArray()
                // The range stops below min(size, 5): with 8 valid reports, indices 0 to 4 are
                // sent; with 0, an empty array is sent.
                for (i in 0..<kotlin.math.min(validReports.size, 5)) {
                    reports.put(validReports[i])
                }
                InstrumentUtility.sendReports("crash_reports", reports) { response ->
                    try {
                        if (response.error == null) {
                            // Reports are cleared only when there is no error and "success" is
                            // exactly true; a missing key throws JSONException, which is caught
                            // below, so nothing is cleared.
                            if (response.jsonObject?.getBoolean("success") == true) {
                                // Delete the uploaded reports
                                for (report: InstrumentData in validReports.iterator()) {
                                    report.clear()
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // Ignored
                    }
                }
            }
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Only exceptions the SDK flags as its own are analyzed and written to storage; others
        // pass straight through.
        if (InstrumentUtility.isSDKRelatedException(e)) {
            ExceptionAnalyzer.execute(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashReport)
                .save()
        }

        // Every exception reaches the previous handler, if there was one; if there was none,
        // nothing more happens here.
        defaultHandler?.uncaughtException(t, e)
    }
}
