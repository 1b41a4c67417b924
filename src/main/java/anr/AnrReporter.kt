/*
 * Collects stored ANR reports, uploads them, and then starts ANR detection. start runs once per
 * process and sends pending reports only when automatic event logging is enabled. sendAnrReports
 * loads the report files, keeps the valid ones, sorts them with compareReports and uploads up to
 * five. onUploadResponse clears the reports after a successful reply. Each method first asks
 * CrashShieldHandler whether the class is marked as crashing, and hands anything it throws to that
 * handler instead of letting it escape.
 */
package anr

import com.facebook.FacebookSdk
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.anrreport.ANRDetector
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException

/**
 * ANR 上报工具类
 */
object AnrReporter {
    /**
     * Set by the first start call. Because getAndSet runs inside the synchronized start, every
     * later call returns early.
     */
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun start() {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            if (started.getAndSet(true)) {
                return
            }

            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendAnrReports()
            }

            ANRDetector.start()
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    // 发送 ANR 报告
    @JvmStatic
    fun sendAnrReports() {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            // While data processing is restricted, no report file is read and nothing is sent.
            if (Utility.isDataProcessingRestricted) {
                return
            }

            val reportFiles = InstrumentUtility.listAnrReportFiles()
            val anrReports = ArrayList<InstrumentData>(reportFiles.size)
            for (f in reportFiles) {
                anrReports.add(InstrumentData.Builder.load(f))
            }

            val validReports = ArrayList<InstrumentData>()
            for (report in anrReports) {
                if (report.isValid) {
                    validReports.add(report)
                }
            }

            // Reports are sorted by InstrumentData's own ordering, and only the first five after
            // sorting are put in the upload.
            Collections.sort(validReports) { o1, o2 ->
                compareReports(
                    o1,
                    o2
                )
            }

            // 最多上报 5 条
            val array = JSONArray()
            // With eight valid reports, min(8, 5) gives indices 0 to 4. With no valid reports the
            // empty array is still passed to sendReports.
            for (i in 0 until min(validReports.size, 5)) {
                array.put(validReports[i])
            }

            // The reports are posted under the anr_reports key, and onUploadResponse receives the
            // response together with the valid list.
            InstrumentUtility.sendReports("anr_reports", array) { response ->
                onUploadResponse(validReports, response)
            }
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun compareReports(o1: InstrumentData, o2: InstrumentData): Int {
        // Returns 0 while the class is marked as crashing or when compareTo throws, so such pairs
        // sort as equal.
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) {
            return 0
        }

        try {
            return o1.compareTo(o2)
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }

        return 0
    }

    // 上传响应
    @JvmStatic
    fun onUploadResponse(validReports: List<InstrumentData>, response: GraphResponse) {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            try {
                // Reports are cleared only when there is no error and the body has success set to
                // true. A null body leaves them in place, and so does a missing success field,
                // because getBoolean throws JSONException, which is caught below.
                if (response.error == null) {
                    if (response.jsonObject?.getBoolean("success") == true) {
                        for (report in validReports) {
                            report.clear()
                        }
                    }
                }
            } catch (ex: JSONException) {
            }
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }
}
