/*
 * Offers a single IAdjust entry point for login, purchase, logout and registration events. The
 * companion stores one instance and serves it to callers. ins(context, token) decides what is
 * stored: an AdjustImpl for a non-blank token, or the do-nothing Impl for a null or blank one.
 * ins() without arguments only reads what was stored. Until ins(context, token) has stored
 * something, ins() hands out a new Impl on each call.
 */
package com.pelnoren.audiobook.app.analysis

import android.content.Context
import app.util.AppLogger

class AdjustManager {
    interface IAdjust {
        fun eventLogin(userId: String)
        fun eventLogin(
            userId: String, channel: String? = "google"
        )

        fun eventBuy(
            description: String?, amount: Double?, currency: String?, feature: String?, transactionId: String?
        )

        fun eventLogout()

        fun eventRegister(userId: String)
    }

    /**
     * Every method body here is empty. Events sent through it are dropped, so callers never need a
     * null check.
     */
    class Impl : IAdjust {
        override fun eventLogin(userId: String) {

        }

        override fun eventLogin(userId: String, channel: String?) {

        }

        override fun eventBuy(
            description: String?, amount: Double?, currency: String?, feature: String?, transactionId: String?
        ) {

        }

        override fun eventLogout() {
        }

        override fun eventRegister(userId: String) {

        }
    }

    companion object {

        /**
         * Stays null until ins(context, token) stores a value. It also stays null when AdjustImpl
         * construction fails.
         */
        private var ins: IAdjust? = null

        private fun init(context: Context, token: String): IAdjust? {
            return try {
                AdjustImpl(context, token)
            } catch (e: Exception) {
                AppLogger.logError("AdjustImpl", e)
                null
            }
        }

        @JvmStatic
        fun ins(): IAdjust {
            // Nothing is cached here, so each call before initialization allocates a new Impl.
            return ins ?: Impl()
        }

        @JvmStatic
        fun ins(context: Context, token: String?): IAdjust {
            // Only the first stored value counts. For example, if a blank token is passed first,
            // Impl is stored, and later calls with a real token keep returning that no-op.
            if (ins == null) {
                if (token == null || token.isBlank()) {
                    ins = Impl()
                } else {
                    synchronized(Companion::class.java) {
                        // If AdjustImpl construction throws, init returns null and ins stays null;
                        // a no-op Impl is then returned without being stored.
                        ins = init(context, token)
                    }
                }
            }
            return ins ?: Impl()
        }
    }

}
