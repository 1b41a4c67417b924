/*
 * Holds the process-wide Facebook event logger. ins(context) builds FBLogManagerImpl once by
 * reflection and stores it. ins() returns the stored logger, or a do-nothing Impl before that.
 */
package com.pelnoren.audiobook.app.analysis

import android.content.Context
import android.os.Bundle
import app.util.AppLogger

class FBLogManager {
    interface IFBLogManager {
        fun eventBuy(
            description: String?,
            amount: Double,
            feature: String?,
            currency: String?,
            transactionId: String?
        )

        fun logEvent(eventName: String, bundle: Bundle)
    }

    /**
     * Both methods do nothing, so events sent through it are dropped.
     */
    class Impl : IFBLogManager {
        override fun eventBuy(
            description: String?,
            amount: Double,
            feature: String?,
            currency: String?,
            transactionId: String?
        ) {
        }

        override fun logEvent(eventName: String, bundle: Bundle) {
        }
    }

    companion object {

        private var ins: IFBLogManager? = null

        @JvmStatic
        @Synchronized
        fun ins(context: Context): IFBLogManager {
            if (ins == null) {
                try {
                    // Any failure, such as a missing constructor, is logged and leaves ins null,
                    // so the next ins(context) call tries again.
                    val constructor = FBLogManagerImpl::class.java.getConstructor(Context::class.java)
                    val impl = constructor.newInstance(context)
                    if (impl is IFBLogManager) {
                        ins = impl
                    }
                } catch (e: Exception) {
                    AppLogger.logError("FBLogManagerImpl", e)
                }
            }
            return ins()
        }

        @JvmStatic
        fun ins(): IFBLogManager {
            return ins ?: Impl()
        }

    }
}
