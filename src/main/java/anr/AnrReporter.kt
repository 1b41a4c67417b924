package anr

import crash.CrashGuard
import instrument.AnrReportFile
import instrument.AnrReportStorage
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import net.norsalio.ApiResponse
import net.norsalio.SdkContext
import org.json.JSONArray
import org.json.JSONException
import app.webintent.JsonUtils

/**
 * ANR 上报工具类
 */
object AnrReporter {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun start() {
        // Once CrashGuard marks this object as crashing, every entry point returns at once. Thrown
        // errors go to CrashGuard instead of propagating.
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            // The flag is set before any work, so the body runs at most once per process, even if
            // the work below throws.
            if (started.getAndSet(true)) {
                return
            }

            if (SdkContext.isReportingEnabled()) {
                sendAnrReports()
            }

            HttpRequestFactory.start()
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    // 发送 ANR 报告
    @JvmStatic
    fun sendAnrReports() {
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            if (JsonUtils.isRestricted()) {
                return
            }

            val reportFiles = AnrReportStorage.listAnrReportFiles()
            val anrReports = ArrayList<AnrReportFile>(reportFiles.size)
            for (f in reportFiles) {
                anrReports.add(AnrReportFile.AnrReportFileParser.parse(f))
            }

            val validReports = ArrayList<AnrReportFile>()
            for (report in anrReports) {
                if (report.isValid()) {
                    validReports.add(report)
                }
            }

            // Reports are sorted by AnrReportFile's own ordering, and only the first five after
            // sorting are put in the upload.
            Collections.sort(validReports) { o1, o2 ->
                compareReports(
                    o1,
                    o2
                )
            }

            // 最多上报 5 条
            val array = JSONArray()
            for (i in 0 until min(validReports.size, 5)) {
                array.put(validReports[i])
            }

            AnrReportStorage.sendReports("anr_reports", array) { response ->
                onUploadResponse(validReports, response)
            }
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun compareReports(o1: AnrReportFile, o2: AnrReportFile): Int {
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return 0
        }

        try {
            // Comparator errors are reported to CrashGuard and the pair is treated as equal.
            return o1.compareTo(o2)
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrReporter::class.java)
        }

        return 0
    }

    // 上传响应
    @JvmStatic
    fun onUploadResponse(validReports: List<AnrReportFile>, response: ApiResponse) {
        if (CrashGuard.isObjectCrashing(AnrReporter::class.java)) {
            return
        }

        try {
            try {
                if (response.error == null) {
                    // Reports are cleared only when there is no error and "success" is true. A
                    // false flag leaves them uncleared. A missing flag makes getBoolean throw
                    // JSONException, which is swallowed, so they also stay.
                    if (response.jsonObject?.getBoolean("success") == true) {
                        for (report in validReports) {
                            report.clear()
                        }
                    }
                }
            } catch (ex: JSONException) {
            }
        } catch (throwable: Throwable) {
            CrashGuard.handleThrowable(throwable, AnrReporter::class.java)
        }
    }
}
