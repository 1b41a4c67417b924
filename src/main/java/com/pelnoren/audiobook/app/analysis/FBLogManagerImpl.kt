/*
 * Sends events and purchases to Facebook's AppEventsLogger. eventBuy reports only when the server
 * config allows it and the Facebook SDK is not already reporting in-app purchases itself. That
 * second condition is read by reflection from the SDK's classes and fields. Each reflective check
 * falls back to false when a class or field is not found.
 */
package com.pelnoren.audiobook.app.analysis

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper
import app.util.AppLogger
import app.util.ApiErrorHandler
import app.config.AppConfig
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency
import java.util.concurrent.atomic.AtomicBoolean

class FBLogManagerImpl(private val context: Context) : FBLogManager.IFBLogManager {
    /**
     * Created on first use from the stored context.
     */
    private val logger: AppEventsLogger by lazy {
        AppEventsLogger.newLogger(context)
    }

    override fun eventBuy(
        description: String?,
        amount: Double,
        feature: String?,
        currency: String?,
        transactionId: String?
    ) {
        // The server flag is checked first; if it is off, the reflective SDK checks below are
        // never run.
        val isFbLogEnabled =AppConfig.config().isFbLogEnabled
        if (!isFbLogEnabled) {
            AppLogger.logDebug("FBLogManagerImpl", "eventBuy ignored by app server config")
            return
        }
        if (isFacebookIAPEnable) {
            AppLogger.logDebug("FBLogManagerImpl", "eventBuy ignored by fb sdk iap auto report()")
            return
        }
        val bundle = Bundle()
        if (description != null) {
            bundle.putString("fb_description", description)
        }
        if (feature != null) {
            bundle.putString("feature", feature)
        }
        if (transactionId != null) {
            bundle.putString("payTransactionId", transactionId)
        }
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217,
        // and nothing here catches it. A null currency passes null to logPurchase.
        val currencyIns = currency?.let { Currency.getInstance(it) }
        // Booleans are sent as 1 or 0, since the bundle stores ints here.
        bundle.putInt(
            "hasFbIapWrapper", if (hasFacebookIAPClientWrapper) 1 else 0
        )
        bundle.putInt(
            "hasFbIapWrapperConnected", if (hasFacebookIAPClientWrapperConnected) 1 else 0
        )
        // BigDecimal.valueOf goes through Double.toString, so 0.99 stays 0.99 rather than its long
        // binary expansion.
        logger.logPurchase(BigDecimal.valueOf(amount), currencyIns, bundle)
    }

    override fun logEvent(eventName: String, bundle: Bundle) {
        logger.logEvent(eventName, bundle)
    }

    private val hasFacebookFindGP: Boolean
        get() {
            // Presence is judged only by a non-null result for that class name.
            val hasGPKey = ApiErrorHandler.ReflectUtils.loadClass("com.google.android.play.billingclient.version")
            return hasGPKey != null
        }

    private val hasFacebookIAPClientWrapper: Boolean
        get() {
            return try {
                // Any exception, or a null wrapper, yields false.
                val wrapper = InAppPurchaseBillingClientWrapper.getOrCreateInstance(context)
                wrapper != null
            } catch (e: Exception) {
                false
            }
        }

    private val hasFacebookIAPClientWrapperConnected: Boolean
        get() {
            val clazz =
                ApiErrorHandler.ReflectUtils.loadClass("com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper")
            if (clazz != null) {
                // Reads a field by name. An AtomicBoolean or Boolean value is unwrapped; any other
                // type counts as false.
                val enable = ApiErrorHandler.ReflectUtils.getFieldValue(clazz, "isServiceConnected")
                if (enable != null) {
                    if (enable is AtomicBoolean) {
                        return enable.get()
                    } else if (enable is Boolean) {
                        return enable
                    }
                }
            }
            return false
        }

    private val hasFacebookInAppPurchaseEnable: Boolean
        get() {

            val clazz =
                ApiErrorHandler.ReflectUtils.loadClass("com.facebook.appevents.iap.InAppPurchaseManager")
            if (clazz != null) {
                // Same unwrapping as the connection check, applied to the manager's enabled field.
                val enable = ApiErrorHandler.ReflectUtils.getFieldValue(clazz, "enabled")
                if (enable != null) {
                    if (enable is AtomicBoolean) {
                        return enable.get()
                    } else if (enable is Boolean) {
                        return enable
                    }
                }
            }
            return false
        }

    // True when the Facebook SDK reports purchases on its own, so manual reporting is skipped
    private val isFacebookIAPEnable: Boolean
        get() {
            // All four must be true. && stops at the first false, so later checks run only if the
            // earlier ones passed.
            return hasFacebookInAppPurchaseEnable && hasFacebookFindGP && hasFacebookIAPClientWrapperConnected && hasFacebookIAPClientWrapper
        }

}
