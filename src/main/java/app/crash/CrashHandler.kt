package app.crash

import android.util.Log
import net.norsalio.SdkContext
import org.json.JSONArray
import org.json.JSONException
import app.webintent.JsonUtils
import r6.AnrReportFile
import r6.AnrReportStorage
import r6.CrashLogger

class CrashHandler private constructor(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    companion object {
        private var instance: CrashHandler? = null

        private val TAG = CrashHandler::class.java.canonicalName

        /**
         * Synchronized so two threads can't both see no instance and install two handlers. Pending
         * reports are still sent on every call, even when the handler is already installed.
         */
        @Synchronized
        fun enable() {
            if (SdkContext.isReportingEnabled()) {
                sendCrashReports()
            }
            if (instance != null) {
                Log.w(TAG, "Already enabled!")
            } else {
                // The previous default handler is kept so every exception is still passed on to it
                // after reporting.
                val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
                instance = CrashHandler(defaultHandler)
                Thread.setDefaultUncaughtExceptionHandler(instance)
            }
        }

        fun sendCrashReports() {
            if (JsonUtils.isUploadDisabled()) {
                return
            } else {
                val validReports = run {
                    val reportFiles = AnrReportStorage.getReportFiles()
                    reportFiles.map {
                        AnrReportFile.AnrReportFileParser.parse(it)
                    }
                }.filter { it.isValid() }.sortedWith { o1, o2 -> o1.compareTo(o2) }
                // Upload at most 5 reports
                val reports = JSONArray()
                // Reports are sorted before the cut, so the order set by compareTo decides which
                // five are sent.
                for (i in 0..<kotlin.math.min(validReports.size, 5)) {
                    reports.put(validReports[i])
                }
                AnrReportStorage.upload("crash_reports", reports) { response ->
                    try {
                        // Files are kept for a later attempt unless there is no error and success
                        // is true. A JSONException while reading success also keeps them.
                        if (response.getError() == null) {
                            if (response.getJsonObject()?.getBoolean("success") == true) {
                                // Delete the uploaded reports
                                for (report: AnrReportFile in validReports.iterator()) {
                                    report.delete()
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
        // Only exceptions that isCrash accepts are logged and written as reports, but all of them
        // reach the previous handler.
        if (AnrReportStorage.isCrash(e)) {
            CrashLogger.log(e)
            AnrReportFile.AnrReportFileParser.create(e, AnrReportFile.ReportType.CrashReport)
                .send()
        }

        // With no earlier handler, nothing further is called after reporting.
        defaultHandler?.uncaughtException(t, e)
    }
}
