package com.pelnoren.audiobook.app.analysis

import android.content.Context
import app.util.AppLogger

/**
 * AppsFlyer attribution as the app uses it. The AppsFlyer SDK is not in the build: purchases are
 * logged and the uninstall-tracking token is kept.
 */
class AappsflyerManager {
    /**
     * Volatile, so a token set on one thread is seen on others.
     */
    @Volatile
    var uninstallToken: String? = null
        private set

    fun eventBuy(description: String?, amount: Double, feature: String?, currency: String?, transactionId: String?) {
        AppLogger.logDebug(TAG, "buy $description $amount $currency feature=$feature transaction=$transactionId")
    }

    /**
     * The context is not used. A null token clears the stored one.
     */
    fun updateServerUninstallToken(context: Context?, token: String?) {
        uninstallToken = token
    }

    companion object {
        private const val TAG = "AappsflyerManager"
        /**
         * One instance per process, returned by ins.
         */
        private val instance = AappsflyerManager()

        @JvmStatic
        fun ins(): AappsflyerManager = instance
    }
}
