/*
 * Reconciles the user's existing Google Play purchases. It connects a BillingClient and queries
 * owned in-app purchases, consuming each one whose receipt PaymentApi.verifyReceipt accepts. It
 * then queries subscriptions and acknowledges each unacknowledged, purchased one after the same
 * receipt check. Control runs from execute through the connection listener, queryProducts for
 * "inapp", consumePurchases, queryProducts for "subs" and acknowledgePurchases, and ends in
 * complete. Each list is walked one purchase per call by recursing on the position, and every
 * asynchronous reply is relaunched in GlobalScope before the next step. A running success count is
 * carried through both steps and decides whether the session completes with true or false.
 */
package app.billing

import android.content.Context
import app.user.PaymentApi
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The client is built with pending purchases enabled and with this object as its
 * PurchasesUpdatedListener, but the session is driven only by execute, not by purchase updates.
 */
internal class BillingManager(context: Context, listener: PayTaskCallbacks.Listener): PayTask.Base.PayTaskSession(context, listener), PurchasesUpdatedListener {
    private val billingClient: BillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
    /**
     * Every consume or acknowledge is preceded by a receipt check through this object.
     */
    private val purchaseFlow = PaymentApi()

    /**
     * Runs the base completion and then closes the billing connection inside a coroutine, so this
     * call returns at once even when made from a billing callback. The isReady check skips
     * endConnection when setup never finished or the connection already dropped.
     */
    override fun complete(result: Boolean) {
        GlobalScope.launch {
            super.complete(result)
            // Terminate billing
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
        }
    }

    /**
     * flavor is not used here. This only opens the connection, and the purchase queries start only
     * after setup reports OK. A disconnect at any point ends the session with false.
     */
    override fun execute(flavor: String) {
        billingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if(checkResult(result))
                    queryInapp()
            }

            override fun onBillingServiceDisconnected() {
                complete(false)
            }
        })
    }

    /**
     * Returns true only for a non-null result with code OK. On any other result it also completes
     * the session with false, so callers only need to act when it returns true.
     */
    private fun checkResult(result: BillingResult?): Boolean {
        // Check billing result
        val ok = result != null && result.responseCode == BillingClient.BillingResponseCode.OK
        if(!ok)
            complete(false)
        return ok
    }

    private fun queryInapp() {
        // Call query inapp products
        queryProducts("inapp", 0, 0)
    }

    /**
     * For the "inapp" call, offset and count are both 0. For the "subs" call, offset is the number
     * of in-app purchases and count is how many of them were consumed. type selects both the query
     * and what is done with the returned list.
     */
    private fun queryProducts(type: String, offset: Int, count: Int) {
        val query = QueryPurchasesParams.newBuilder().setProductType(type).build()
        billingClient.queryPurchasesAsync(query) { result, purchases ->
            // Check billing result
            GlobalScope.launch {
                if (checkResult(result)) {
                    when (type) {
                        "inapp" -> {
                            // Inapp products list retrieved
                            consumePurchases(purchases, 0, count, object : PurchaseCallback {
                                // The in-app success total is passed on as count, so it becomes
                                // the starting success total for the subscription
                                // acknowledgements.
                                override fun onResult(count: Int, success: Int) {
                                    // Query subscription products
                                    queryProducts("subs", offset + count, success)
                                }
                            })
                        }
                        "subs" -> {
                            // Subscription products list retrieved
                            acknowledgePurchases(purchases, 0, count, object : PurchaseCallback {
                                override fun onResult(count: Int, success: Int) {
                                    // && binds tighter than ||, so this reads (success > 0 &&
                                    // success == count) || count == 0. With no subscription
                                    // purchases (count 0), the session succeeds whatever success
                                    // is. With count 2, success 2 gives true and success 1 gives
                                    // false.
                                    if(success > 0 && success == count || count == 0) {
                                        // All products acknowledged
                                        // Result is a success
                                        complete(true)
                                    }
                                    else {
                                        // Some products are not acknowledged due to an error
                                        // Result is a failure
                                        complete(false)
                                    }
                                }
                            })
                        }
                        else -> {
                            // Result is a failure
                            complete(false)
                        }
                    }
                }
                else {
                    // Result is a failure
                    complete(false)
                }
            }
        }
    }

    /**
     * Handles the entry at position and recurses with position + 1, while total carries the
     * running number of successful consumptions. Once position passes the end, or the list is null
     * or empty, the callback gets the list size and total; for example, an empty list yields
     * onResult(0, total).
     */
    private fun consumePurchases(purchases: MutableList<Purchase>?, position: Int, total: Int, callback: PurchaseCallback) {

        // Verify if we have next purchase to consume
        val count = purchases?.size ?: 0
        if(purchases != null && position >= 0 && position < count) {
            // Consume next product
            val purchase = purchases[position]
            // Get purchase info
            val info = PurchaseEntity.fromPurchase(purchase)
            // Entries skipped here, or skipped for a missing token, leave total unchanged.
            if(info == null)
                // Invalid purchase info so skip purchase
                consumePurchases(purchases, position + 1, total, callback)
            else {
                // Ensure purchased token is valid
                val tokenInfo = info.purchaseToken
                if(tokenInfo == null || tokenInfo.isEmpty())
                    // No token present so skip purchase
                    consumePurchases(purchases, position + 1, total, callback)
                else {
                    // Create purchase consumption
                    val consume = ConsumeParams.newBuilder().setPurchaseToken(tokenInfo).build()
                    // Both OK and ITEM_ALREADY_OWNED count as consumed. Any other code moves on to
                    // the next purchase without incrementing. The recursion continues in a new
                    // coroutine rather than inside the listener.
                    val consumeListener = ConsumeResponseListener { result: BillingResult, string: String? ->
                        GlobalScope.launch {
                            var counter = total
                            if (result.responseCode == BillingClient.BillingResponseCode.OK || result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                                // Consumption is a success so skip to next purchase with updated count
                                counter++
                            consumePurchases(purchases, position + 1, counter, callback)
                        }
                    }

                    // Verify purchase receipt
                    purchaseFlow.verifyReceipt(appContext, "silentUser", info,
                        object : PaymentApi.ReceiptCallback {
                            // After a passing receipt, only a PURCHASED purchase is consumed.
                            // Other states are skipped without being counted.
                            override fun onSuccess() {
                                GlobalScope.launch {
                                    if(info.purchaseState == Purchase.PurchaseState.PURCHASED)
                                        billingClient.consumeAsync(consume, consumeListener)
                                    else
                                        consumePurchases(purchases, position + 1, total, callback)
                                }
                            }

                            // A rejected receipt skips the purchase without counting it.
                            override fun onFailure() {
                                GlobalScope.launch {
                                    consumePurchases(purchases, position + 1, total, callback)
                                }
                            }
                    })
                }
            }
        }
        else {
            callback.onResult(purchases?.size ?: 0, total)
        }
    }

    /**
     * Follows the same recursive walk and counting as consumePurchases, but acknowledges
     * subscription purchases instead of consuming them.
     */
    private fun acknowledgePurchases(purchases: MutableList<Purchase>?, position: Int, total: Int, callback: PurchaseCallback) {
        // Verify if we have next purchase to acknowledge
        val count = purchases?.size ?: 0
        if(purchases != null && position >= 0 && position < count) {
            // Acknowledge next product
            val purchase = purchases[position]
            // Get purchase info
            val info = PurchaseEntity.fromPurchase(purchase)
            if(info == null)
                // Invalid purchase info so skip purchase
                acknowledgePurchases(purchases, position + 1, total, callback)
            else {
                // Ensure purchased token is valid
                val tokenInfo = info.purchaseToken
                if(tokenInfo == null || tokenInfo.isEmpty())
                    // No token present so skip purchase
                    acknowledgePurchases(purchases, position + 1, total, callback)
                else {
                    // Purchases that are not PURCHASED or are already acknowledged are skipped
                    // before any receipt check. They are included in the list size the callback
                    // receives, but not in the success total.
                    if (info.purchaseState != Purchase.PurchaseState.PURCHASED || info.isAcknowledged)
                        // Purchase is not in purchased state or already acknowledged so skip
                        acknowledgePurchases(purchases, position + 1, total, callback)
                    else {
                        // Create purchase acknowledgment
                        val ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(tokenInfo).build()
                        // Both OK and ITEM_ALREADY_OWNED increment the running total. Any other
                        // code just advances to the next purchase.
                        val ackListener = AcknowledgePurchaseResponseListener { result ->
                            // Purchase acknowledgement completed
                            GlobalScope.launch {
                                var counter = total
                                if (result.responseCode == BillingClient.BillingResponseCode.OK || result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                                    // Acknowledgment is a success so skip to next purchase
                                    counter++
                                acknowledgePurchases(purchases, position + 1, counter, callback)
                            }
                        }

                        // Verify purchase receipt
                        purchaseFlow.verifyReceipt(appContext, "silentUser", info,
                            object : PaymentApi.ReceiptCallback {
                                // The purchase state was already checked above, so a passing
                                // receipt leads straight to acknowledgement.
                                override fun onSuccess() {
                                    GlobalScope.launch {
                                        // Receipt is valid so acknowledge it
                                        billingClient.acknowledgePurchase(ack, ackListener)
                                    }
                                }

                                // A rejected receipt skips the purchase without counting it.
                                override fun onFailure() {
                                    GlobalScope.launch {
                                        acknowledgePurchases(purchases, position + 1, total, callback)
                                    }
                                }
                        })
                    }
                }
            }
        }
        else {
            // Reports the walked list's size together with the success total, which includes
            // whatever total was passed in at the start.
            callback.onResult(purchases?.size ?: 0, total)
        }
    }

    /**
     * Must be implemented because the client was built with setListener(this). Updates from new
     * purchase flows are ignored by this session.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Purchase updates are not handled here
    }

    /**
     * count is the size of the list that was walked, and success is the running success total
     * carried in as total.
     */
    private interface PurchaseCallback {
        fun onResult(count: Int, success: Int)
    }
}
