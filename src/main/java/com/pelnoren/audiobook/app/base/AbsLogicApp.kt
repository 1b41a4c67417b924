/*
 * Sets up the app's shared HTTP, download, analytics and crash handling, and sends device and
 * install details as analytics events. initialize builds one header map and one TLS bundle and
 * passes them to AppCacheManager and HcDownloader, and on the first run also to the analytics SDK.
 * With restart true it clears and reconfigures those two clients, but it does not register the
 * crash handler or create the SDK again. registerActivityCallbacks hooks activity lifecycles. The
 * first resume starts the referrer check and the WhatsApp report, which then schedules the device
 * report, so the reports run in that order as DelayedTask jobs.
 */
package com.pelnoren.audiobook.app.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import app.filecache2.AdShownTimer
import net.brarizo.AppInfoBuilder
import analytics.core.DataApi
import analytics.core.SdkConfig
import analytics.core.SourceType
import app.area.CountryCallingCodes
import app.cache.AppCacheManager
import com.airbnb.lottie.model.Anti
import com.pelnoren.audiobook.app.analysis.BuglyManager
import com.pelnoren.audiobook.app.http.tls.TrustManager
import com.pelnoren.audiobook.app.tools.referrer.AppInstallReferrer
import com.pelnoren.audiobook.controller.activity.HomeActivity
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.http.client.HcDownloader
import app.config.AppConfig
import app.core.DeviceInfo
import app.core.AppConfig as CoreAppConfig
import crash.ExceptionHandlerRegistry
import app.http.RequestConfig
import app.library.LibraryFragment
import push.PushManagerHelper
import task.DelayedTask
import app.util.ActivityTracker
import app.util.ExceptionReporter
import app.util.NetworkUtils
import app.util.NotificationPermissionUtils
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

abstract class AbsLogicApp : Application() {

    @Volatile
    var referrerChecked = false

    @Volatile
    var sessionToken: String? = null

    companion object {
        /**
         * Logs one "RAP" event for each WhatsApp package that returns a version name, checking
         * both packages in the same run. The done flag is marked only after a report is logged, so
         * with neither package installed the check repeats on the next run. Either way it ends by
         * scheduling the device report, so that report runs even when this check was already done.
         */
        private fun reportWhatsAppInstalls(app: AbsLogicApp, task: DelayedTask, id: Int, args: Array<Any>?) {
            if (!AppConfig.getInstance().isWhatsAppChecked()) {
                var whatsapp = NotificationPermissionUtils.getAppVersionName(app, "com.whatsapp")
                if (!whatsapp.isNullOrBlank()) {
                    var map = HashMap<String, Any>()
                    map["appChannel"] = CoreAppConfig.getChannel()
                    map["whatsapp"] = whatsapp
                    map["packageName"] = "com.whatsapp"
                    DataApi.getDefaultInstance().logMessage("RAP", map)
                    AppConfig.getInstance().markWhatsAppChecked()
                }
                whatsapp = NotificationPermissionUtils.getAppVersionName(app, "com.whatsapp.w4b")
                if (!whatsapp.isNullOrEmpty()) {
                    var map = HashMap<String, Any>()
                    map["appChannel"] = CoreAppConfig.getChannel()
                    map["whatsapp"] = whatsapp
                    map["packageName"] = "com.whatsapp.w4b"
                    DataApi.getDefaultInstance().logMessage("RAP", map)
                    AppConfig.getInstance().markWhatsAppChecked()
                }
            }
            app.scheduleDeviceReport()
        }

        /**
         * Gathers network flags and the results of several timed calls into one map, then sends it
         * as a single "RAED" event. A failing step is reported to BuglyManager and only leaves out
         * its own keys; it does not stop the report.
         */
        private fun reportDeviceState(app: AbsLogicApp, task: DelayedTask, id: Int, args: Array<Any>?) {
            var time: Long
            var info = HashMap<String, Any>()
            try {
                var snapshot = NetworkUtils.getNetworkSnapshot()
                // Each flag is stored as 1 or 0. If the snapshot throws, none of the three network
                // keys is set.
                info["wifi"] = if (snapshot.getNetworkType() == 5) 1 else 0
                info["proxy"] = if (snapshot.isProxy()) 1 else 0
                info["vpn"] = if (snapshot.isVpn()) 1 else 0
            } catch (th: Exception) {
                BuglyManager.report(th)
            }

            var anti = Anti()
            // Each step runs even if the one before it failed; the event is always sent last
            try {
                try {
                    time = System.currentTimeMillis()
                    info["an"] = anti.a(app)
                    // The duration is in milliseconds: a start of 1000 and an end of 1040 store
                    // 40.
                    info["anTime"] = System.currentTimeMillis() - time
                } catch (e: Exception) {
                    BuglyManager.report(e)
                }
            } finally {
                try {
                    try {
                        time = System.currentTimeMillis()
                        // The start stamp is passed into the call and also stored as "cs". meTime
                        // is taken before the map writes, so it covers only the call itself.
                        var pair = anti.e(app, time)
                        val elapsed = System.currentTimeMillis() - time
                        info["me"] = pair.first
                        // A null second value is stored as an empty string, so the key is always
                        // present when the call succeeds.
                        info["ops"] = pair.second ?: ""
                        info["meTime"] = elapsed
                        info["cs"] = time
                    } catch (e: Exception) {
                        BuglyManager.report(e)
                    }
                } finally {
                    try {
                        try {
                            time = System.currentTimeMillis()
                            // Receives the map with whatever keys the earlier steps managed to
                            // set.
                            BuglyManager.updateUserConfig(app, info, anti.c(), time)
                        } catch (e: Exception) {
                            BuglyManager.report(e)
                        }
                    } finally {
                        // Sent from the outermost finally, so the event still goes out if an Error
                        // gets past the catch blocks above.
                        DataApi.getDefaultInstance().logMessage("RAED", info)
                    }
                }
            }
        }

        /**
         * Every uncaught exception goes to BuglyManager. Only builds that are not release builds
         * also hand it to ExceptionReporter.
         */
        private fun handleUncaughtException(thread: Thread, ex: Throwable) {
            BuglyManager.report(ex)
            if (!CoreAppConfig.isReleaseBuild()) {
                var exceptionReporter = ExceptionReporter.getInstance()
                exceptionReporter.uncaughtException(thread, ex)
            }
        }
    }

    fun scheduleWhatsAppCheck() {
        // The companion function takes the app as an explicit argument, so this is captured here
        // for the lambda.
        var self: AbsLogicApp = this
        DelayedTask(0) { task, id, args -> reportWhatsAppInstalls(self, task, id, args) }.start()
    }

    fun scheduleDeviceReport() {
        var self: AbsLogicApp = this
        DelayedTask(0) { task, id, args -> reportDeviceState(self, task, id, args) }.start()
    }

    fun registerActivityCallbacks() {
        ActivityTracker.init(this, object : ActivityTracker.ActivityCallback {

            // Belongs to this one callback object, so the first-resume work runs once for each
            // registration.
            var firstResume = false
            override fun onActivityStopped(activity: Activity) {
                if (activity is ReadActivity) {
                    // When a ReadActivity stops, AdShownTimer checks the timestamp recorded on
                    // pause. If it has expired, that activity's chapters are reloaded.
                    AdShownTimer.expireIfStale(object : AdShownTimer.ExpireCallback {
                        override fun onExpired() {
                            var readActivity = activity as ReadActivity
                            readActivity.reloadChapters()
                        }
                    })
                }
            }

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                var manageAccount: String?
                var dataApi = DataApi.getDefaultInstance()
                manageAccount = AppConfig.user().getUserId()
                var userId = dataApi.getUserId()
                // The analytics SDK logs in again only when the stored user id is non-empty and
                // differs from the SDK's id. The push account is bound on every create, even when
                // the id is null.
                if (!manageAccount.isNullOrEmpty() && !TextUtils.equals(manageAccount, userId)) {
                    dataApi.login(manageAccount)
                }
                PushManagerHelper.bindAccount(activity, manageAccount)
            }

            override fun onActivityPaused(activity: Activity) {
                if (activity is ReadActivity) {
                    // Records the pause time that the stop handler later checks.
                    AdShownTimer.setAdShownTimestamp(System.currentTimeMillis())
                }
                // Any activity's pause makes every tracked HomeActivity show its LibraryFragment's
                // bottom bar. The fragment is looked up by a tag equal to its class name.
                var activities = ActivityTracker.getActivities()
                if (activities != null) {
                    for (create in activities) {
                        if (create is HomeActivity) {
                            var fragment = create.getSupportFragmentManager().findFragmentByTag(LibraryFragment::class.java.getName())
                            if (fragment is LibraryFragment) {
                                fragment.setBottomBarVisible(true)
                            }
                        }
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                if (!firstResume) {
                    firstResume = true
                    AppInstallReferrer.check(activity.applicationContext)
                    scheduleWhatsAppCheck()
                }
            }

            override fun onActivityStarted(activity: Activity) {
                AppConfig.user().onActivityStarted(activity)
            }

        })
    }

    open fun initialize() {
        initialize(false)
    }

    open fun initialize(restart: Boolean) {
        if (!restart) {
            // Registered only on the first run, so a restart does not add the handler a second
            // time.
            ExceptionHandlerRegistry.register({ thread, throwable ->
                handleUncaughtException(thread, throwable)
            })
        }
        // Used only as the listener of the API client config, not the downloader's.
        var listener = FontSizeSetting()
        var agent = AppInfoBuilder.AgentInfo("WhaleBook", "2.7.10").buildUserAgent()
        AppInfoBuilder.setUserAgent(agent)

        // One TLS bundle and hostname verifier are shared by the API client, the downloader and
        // the analytics SDK.
        val sslBundle = TrustManager.createDefaultConfig()

        val verifier = TrustManager.getHostnameVerifier()

        // The same headers go to both the API client and the downloader.
        var headers = HashMap<kotlin.String, kotlin.String>()

        var _channel = CoreAppConfig.getChannel()
        headers.put("app-channel", _channel)

        var ver = CoreAppConfig.getVersionName()
        headers.put("app-version", ver)

        var os = DeviceInfo.getDeviceId()
        headers.put("cli-uniqid", os)

        headers.put("cli-idfa", "idfa")

        headers.put("cli-os", "android")

        var osVersionName = DeviceInfo.getOsVersion()
        headers.put("cli-os-version", osVersionName)
        // The ohos version header is added only on that platform and only when the version is
        // non-blank.
        if (DeviceInfo.isOhos()) {
            var ohosVersionName = DeviceInfo.getOhosVersion()
            if (!ohosVersionName.isNullOrBlank()) {
                headers.put("cli-ohos-version", ohosVersionName)
            }
        }


        var model = DeviceInfo.getModel()
        headers.put("cli-model", model)

        var deviceCode = DeviceInfo.getCombinedId()
        // The header is left out when the combined id is blank.
        if (!deviceCode.isBlank()) {
            headers.put("cli-model-assembly", deviceCode)
        }

        var resolution = DeviceInfo.getResolutionString()
        headers.put("cli-resolution", resolution)

        var mcc = DeviceInfo.getMobileCountryCode()
        // A blank code is sent as "0", so the header is always present: an empty MCC becomes "0".
        if (mcc.isBlank()) {
            mcc = "0"
        }
        headers.put("cli-mcc", mcc)

        var mnc = DeviceInfo.getMobileNetworkCode()
        if (mnc.isBlank()) {
            mnc = "0"
        }
        headers.put("cli-mnc", mnc)

        var zoneId = DeviceInfo.getTimeZoneId()
        // A whitespace-only zone id is sent as an empty string.
        if (zoneId.isBlank()) {
            zoneId = ""
        }
        headers.put("cli-time-zone", zoneId)

        headers.put("cli-lng", "0")

        headers.put("cli-lat", "0")

        headers.put("cli-trans", "trans")

        headers.put("cli-app", "ysxs")

        var packageName = getPackageName()
        headers.put("cli-app-pkg", packageName)

        var simCountryCode = DeviceInfo.getSimCountry()
        var item = CountryCallingCodes().findByCountryCode(simCountryCode)
        // The region header is added only when the SIM country matches a known entry; its value is
        // that entry's countryCode.
        if (item != null) {
            var brevityCode = item.countryCode
            headers.put("cli-region", brevityCode)
        }


        // The API client config is the only one with a tag, the 15000 ms connect timeout and the
        // listener.
        val ret = RequestConfig().withHostnameVerifier(verifier)
                .withTrustManager(sslBundle.trustManager as X509TrustManager)
                .withSslSocketFactory(sslBundle.sslSocketFactory as SSLSocketFactory)
                .withTag("https://api.example")
                .withHeaders(headers)
                .withConnectTimeout(15000)
                .withUserAgent(agent)
                .withListener(listener)

        if (restart) {
            // On restart the cache is cleared before it is initialized again, so the new headers
            // and TLS settings replace the old ones.
            AppCacheManager.clearCache()
        }
        AppCacheManager.initialize(ret)

        // The downloader config uses a single thread and has no tag, timeout or listener.
        val dl = RequestConfig().withHostnameVerifier(verifier)
                .withTrustManager(sslBundle.trustManager as X509TrustManager)
                .withSslSocketFactory(sslBundle.sslSocketFactory as SSLSocketFactory)
                .withThreadCount(1)
                .withHeaders(headers)
                .withUserAgent(agent)

        if (restart) {
            // The shared downloader is released before it is configured again, and only on
            // restart.
            HcDownloader.shared().release()
        }
        HcDownloader.shared().configure(dl)

        if (!restart) {
            // The analytics SDK instance is created only on the first run.
            // DataApi.getDefaultInstance is used elsewhere in this file.
            var config = SdkConfig.Builder().setAppIdValue("novel")
                    .setTrustManager(sslBundle.trustManager as X509TrustManager)
                    .setSslSocketFactory(sslBundle.sslSocketFactory as SSLSocketFactory)
                    .setHostnameVerifier(verifier)
                    .setGzipEnabled(true)
                    .setSslEnabled(true)
                    .build()

            DataApi.getInstance(this, config)
        }
    }

    override fun onLowMemory() {
        // Sends the same "AppTrimMemory" type as onTrimMemory but without a level key, which tells
        // the two events apart.
        val infos = HashMap<kotlin.String, kotlin.Any>()
        infos["type"] = "AppTrimMemory"
        DataApi.getDefaultInstance().track(SourceType.DEVELOP, infos)
        super.onLowMemory()
    }

    override fun onTrimMemory(leave: Int) {
        val infos = HashMap<kotlin.String, kotlin.Any>()
        infos["level"] = leave
        infos["type"] = "AppTrimMemory"
        DataApi.getDefaultInstance().track(SourceType.DEVELOP, infos)
        super.onTrimMemory(leave)
    }
}
