package com.pelnoren.audiobook.app.analysis

import android.content.Context
import app.util.AppLogger

/**
 * The Adjust reporter for an app token. The Adjust SDK is not in the build, so each event is
 * logged with the token and the signed-in user is kept.
 */
class AdjustImpl(context: Context, private val token: String) : AdjustManager.IAdjust {
    /**
     * Holds the application context rather than an activity; the given context is used only when
     * that is null.
     */
    private val appContext: Context = context.applicationContext ?: context

    @Volatile
    var userId: String? = null
        private set

    override fun eventLogin(userId: String) {
        // Without a channel, the login is recorded as "google".
        eventLogin(userId, "google")
    }

    override fun eventLogin(userId: String, channel: String?) {
        this.userId = userId
        AppLogger.logDebug(TAG, "[$token] login $userId via $channel")
    }

    override fun eventBuy(description: String?, amount: Double?, currency: String?, feature: String?, transactionId: String?) {
        AppLogger.logDebug(TAG, "[$token] buy $description $amount $currency feature=$feature transaction=$transactionId")
    }

    override fun eventLogout() {
        AppLogger.logDebug(TAG, "[$token] logout $userId")
        // Logged before clearing, so the log line names the user signing out.
        userId = null
    }

    /**
     * Registering also makes the user the current one, as login does.
     */
    override fun eventRegister(userId: String) {
        this.userId = userId
        AppLogger.logDebug(TAG, "[$token] register $userId")
    }

    companion object {
        private const val TAG = "AdjustImpl"
    }
}
