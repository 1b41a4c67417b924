/*
 * Runs one purchase through the Play Billing client: connect, look up product details, launch the
 * billing flow, then consume or acknowledge the bought items. `start` opens the connection and
 * `startPurchase` hands a details query to a `PurchaseFlow`, which builds `BillingParams` and
 * launches the flow. Purchase updates come back through `onPurchasesUpdated`, which compares them
 * against the shared `pendingParams`. Each purchase is reported to `listener.onOrderCreated` with
 * a callback that then consumes (type 1) or acknowledges (type 2) the order. When an in-app item
 * is already owned, owned purchases are cleared and the launch is retried after a short delay
 * through `delayHandler`.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.util.AppLogger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Registers itself as the client's `PurchasesUpdatedListener`, so every flow launched through
 * `billingClient` reports its result to `onPurchasesUpdated`.
 */
class GooglePayCore(context: Context, listener: PayListener) : PayTask(context, listener),
    PurchasesUpdatedListener {

    /**
     * Bound to the main looper, so delayed retries run on the main thread; `cancel` drops any that
     * are still queued.
     */
    private val delayHandler: DelayPayHandler = DelayPayHandler(Looper.getMainLooper())

    /**
     * Holds the params of the flow currently shown. `launchBillingParams` sets it to null just
     * before each launch and back to the params after an OK launch. `handlePurchaseResult` reads
     * it to decide whether an update belongs to the requested product.
     */
    private var pendingParams: BillingParams? = null
    private val billingClient: BillingClient =
        BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

    /**
     * Acknowledges a purchased, not yet acknowledged order. If the token is missing or empty, the
     * state is not PURCHASED, or the order is already acknowledged, it returns without calling the
     * callback.
     */
    private fun acknowledgePurchase(order: PurchaseEntity, acknowledgeCallback: ConsumeCallback?) {
        val token = order.purchaseToken
        if (token.isNullOrEmpty()) {
            return
        }
        val purchaseStatus = order.purchaseState
        if (purchaseStatus == null || purchaseStatus != Purchase.PurchaseState.PURCHASED || order.isAcknowledged) {
            return
        }
        val ackParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
        // Both OK and ITEM_ALREADY_OWNED count as success; every other response code is reported
        // as failure.
        billingClient.acknowledgePurchase(ackParams) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                acknowledgeCallback?.onSuccess()
            } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                acknowledgeCallback?.onSuccess()
            } else {
                // Only ITEM_NOT_OWNED is logged, and only when the inherited `finished` flag is
                // set.
                if (result.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED && finished) {
                    AppLogger.logError(
                        "Core",
                        "确认发现.没拥有: " + (order.productName ?: " null")
                    )
                }
                acknowledgeCallback?.onFailure()
            }
        }
    }

    /**
     * Passing expected state 1 lets only orders of type 1 reach `consumeAsync`; any other type
     * returns without invoking the callback.
     */
    private fun consumeOne(order: PurchaseEntity, consumeCallback: ConsumeCallback?) {
        processPurchase(order, consumeCallback, 1)
    }

    /**
     * Wraps the flow and params in a message so `DelayPayHandler` can relaunch them after
     * `RETRY_DELAY` (500 ms).
     */
    private fun scheduleDelayPay(firstFlow: PurchaseFlow, retryParams: BillingParams) {
        val message = delayHandler.obtainMessage(MSG_DELAY_PAY).also {
            it.obj = DelayPayPackage(firstFlow, retryParams)
        }
        delayHandler.sendMessageDelayed(message, RETRY_DELAY);
    }

    /**
     * Returns null when the context is not an Activity, because a billing flow can only be
     * launched from an Activity.
     */
    private fun launchBillingFlow(billingFlowParams: BillingFlowParams): BillingResult? {
        return (context as? Activity)?.let { billingClient.launchBillingFlow(it, billingFlowParams) }
    }

    /**
     * Reads the purchase history for a product type. Each record is reported to the listener under
     * `reportType` together with a `PurchaseReportCallback`, which then consumes or acknowledges
     * it.
     */
    private fun queryOwnedPurchases(
        productType: String,
        productId: String,
        reportType: String,
        asyncListener: ConsumeCallback
    ) {
        val queryParams = QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build()
        billingClient.queryPurchaseHistoryAsync(queryParams) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (record in purchases) {
                    val purchaseEntity =
                        PurchaseEntity.Companion.fromHistoryRecord(record) ?: continue
                    val resultCallback =
                        PurchaseReportCallback(productId, purchaseEntity, asyncListener, productType, this)
                    // Runs once per record, so `asyncListener` may be invoked several times or not
                    // at all.
                    listener.onOrderCreated(reportType, purchaseEntity, resultCallback)
                }
            }
        }
    }

    /**
     * Checks the inputs, picks the product type and queries the product details; the response goes
     * to a new `PurchaseFlow`.
     */
    private fun startPurchase(
        orderId: String?,
        productId: String?,
        accountId: String?,
        profileId: String?,
        offerPersonalized: Boolean,
        extra: String?
    ) {
        // Any missing id, or a `profileId` that is not a known SKU, ends the attempt with code 3
        // before the store is contacted.
        if (orderId.isNullOrEmpty() || productId.isNullOrEmpty() || accountId.isNullOrEmpty() || profileId.isNullOrEmpty()) {
            dispatchCode(3)
            return
        }
        if (!PurchaseEntity.Companion.isKnownSku(profileId)) {
            dispatchCode(3)
            return
        }

        // The product type comes from `profileId`, not from `productId`: a subscription SKU gives
        // "subs", anything else "inapp".
        val purchaseType = if (PurchaseEntity.Companion.isSubscriptionSku(profileId)) {
            "subs"
        } else {
            "inapp"
        }
        val productListParams =
            QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(purchaseType).build()

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(listOf(productListParams)).build()
        // This flow's params callback writes straight into `pendingParams`, so each launch updates
        // the params that purchase updates are matched against.
        val purchaseFlow = PurchaseFlow(this, accountId, profileId, offerPersonalized, extra,
            object : ParamsCallback {
                override fun onParamsReady(billingParams: BillingParams?) {
                    this@GooglePayCore.pendingParams = billingParams
                }
            })
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, purchaseFlow
        )
    }

    /**
     * Moves the handling off the billing callback thread onto a `GlobalScope` coroutine.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        GlobalScope.launch {
            handlePurchaseResult(billingResult, purchases)
        }
    }

    /**
     * Maps the update's response code to an outcome: OK hands the purchases to `handlePurchases`;
     * USER_CANCELED dispatches 10; ITEM_ALREADY_OWNED takes the recovery path below; the listed
     * service and network errors dispatch 13. Any other code dispatches nothing.
     */
    private fun handlePurchaseResult(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases, pendingParams)
        } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            dispatchCode(10)
        } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Owned-item recovery needs the pending product's type and id; without them it
            // dispatches 12. A subscription gives 104, because it cannot be bought again.
            val billingParams = pendingParams
            val productType = billingParams?.productType
            val productId = billingParams?.offerProductId
            if (billingParams == null || productType.isNullOrEmpty() || productId.isNullOrEmpty()) {
                dispatchCode(12)
            } else if ("subs".contentEquals(productType)) {
                dispatchCode(104)
            } else if ("inapp".contentEquals(productType)) {
                // For an in-app item, the history records are reported under "payAfterOwned" and
                // consumed. A successful consume schedules a relaunch of the same params through a
                // new `PurchaseFlow`, whose callback keeps `pendingParams` up to date.
                queryOwnedPurchases(
                    productType,
                    productId,
                    "payAfterOwned",
                    object : ConsumeCallback {
                        override fun onSuccess() {
                            val retryFlow = PurchaseFlow(
                                this@GooglePayCore,
                                billingParams,
                                ParamsUpdateCallback(this@GooglePayCore)
                            )
                            scheduleDelayPay(retryFlow, billingParams)
                        }

                        override fun onFailure() {
                            dispatchCode(12)
                        }
                    })
            } else {
                dispatchCode(12)
            }
        } else if (result.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
            || result.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
            || result.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
            || result.responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
            || result.responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR
            || result.responseCode == BillingClient.BillingResponseCode.ERROR
            || result.responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR
        ) {
            dispatchCode(13)
        }
    }

    /**
     * Turns each purchase into an entity, skipping those that fail to convert or are invalid, and
     * passes the rest on for reporting.
     */
    private fun handlePurchases(purchases: List<Purchase>?, billingParams: BillingParams?) {
        if (purchases == null) {
            return
        }

        for (purchase in purchases) {
            val entity = PurchaseEntity.Companion.fromPurchase(purchase)
            if (entity == null || !entity.isValid()) {
                continue
            }
            // "payAfter" marks the purchase of the product being bought; any other owned product
            // is reported as "otherPayAfter". Example: pending product A, with updates for A and
            // B, gives A→payAfter and B→otherPayAfter.
            val orderType =
                if (billingParams != null && entity.matchesProductId(billingParams.offerProductId)) {
                    "payAfter"
                } else {
                    "otherPayAfter"
                }
            handleUnacknowledged(orderType, entity, billingParams)
        }
    }

    /**
     * Removes every queued retry message first, so no relaunch fires after the connection ends.
     * `endConnection` is called only when the client is ready.
     */
    override fun cancel() {
        delayHandler.removeCallbacksAndMessages(null)
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * Every attempt starts by connecting. The purchase begins only once setup returns OK; any
     * other setup result dispatches 8.
     */
    override fun start(
        orderId: String?,
        productId: String?,
        accountId: String?,
        profileId: String?,
        offerPersonalized: Boolean,
        extra: String?
    ) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    startPurchase(orderId, productId, accountId, profileId, offerPersonalized, extra)
                } else {
                    dispatchCode(8)
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Consumes an order whose type passes the check below. A missing token or a state other than
     * PURCHASED reports failure through the callback.
     */
    private fun processPurchase(
        order: PurchaseEntity,
        callback: ConsumeCallback?,
        expectedState: Int
    ) {
        // Type 1 always qualifies; any other type only when it equals the expected one.
        if (order.type != 1
            && (expectedState == 1 || order.type != expectedState)
        ) {
            return
        }
        val token = order.purchaseToken
        if (token.isNullOrEmpty()) {
            callback?.onFailure()
            return
        }
        val purchaseStatus = order.purchaseState
        if (purchaseStatus == null || purchaseStatus != Purchase.PurchaseState.PURCHASED) {
            callback?.onFailure()
            return
        }

        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        // As with acknowledging, OK and ITEM_ALREADY_OWNED both count as success; ITEM_NOT_OWNED
        // is also logged when `finished` is set.
        billingClient.consumeAsync(consumeParams) { result, _ ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback?.onSuccess()
            } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                callback?.onSuccess()
            } else {
                if (result.responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED && finished) {
                    AppLogger.logError(
                        "Core",
                        "消费发现.没拥有: " + (order.productName ?: "null")
                    )
                }
                callback?.onFailure()
            }
        }
    }

    /**
     * Reports only purchased, valid orders. The `AckPurchaseCallback` decides, from the listener's
     * verdict, whether to consume or acknowledge.
     */
    private fun handleUnacknowledged(
        source: String,
        order: PurchaseEntity,
        billingParams: BillingParams?
    ) {
        if (order.purchaseState == Purchase.PurchaseState.PURCHASED
            && order.isValid()
        ) {
            val ackListener = AckPurchaseCallback(billingParams, order, this)
            listener.onOrderCreated(source, order, ackListener)
        }
    }

    /**
     * The completion callback for the acknowledge and consume steps, also used as a generic
     * success/failure signal between stages.
     */
    interface ConsumeCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Receives the params of the flow being launched, or null while a launch is in progress.
     */
    interface ParamsCallback {
        fun onParamsReady(billingParams: BillingParams?)
    }

    /**
     * Carries a flow and its params through the handler message, so the retry reuses the same
     * `PurchaseFlow` and its `retryCount`.
     */
    class DelayPayPackage(val flow: PurchaseFlow, val params: BillingParams) {
        fun retryDelayPay() {
            flow.launchBillingParams(params)
        }
    }

    private class DelayPayHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_DELAY_PAY -> {
                    // Messages whose payload is not a `DelayPayPackage` are ignored.
                    val delayPayPackage = msg.obj as? DelayPayPackage
                    delayPayPackage?.retryDelayPay()
                }
            }
        }
    }

    /**
     * Receives the product-details response, builds `BillingParams` and launches them. On
     * ITEM_ALREADY_OWNED it clears owned in-app purchases and schedules a relaunch. One instance
     * serves all retries of a purchase.
     */
    class PurchaseFlow(
        val payCore: GooglePayCore,
        private val accountId: String,
        private val profileId: String,
        private val offerPersonalized: Boolean,
        private val extra: String?,
        private val callbackListener: ParamsCallback
    ) : ProductDetailsResponseListener, PurchaseHistoryResponseListener {

        /**
         * Counts launches across retries of this flow. It is compared with `MAX_RETRY` after each
         * launch that is not OK.
         */
        private var retryCount = 0

        /**
         * Rebuilds a flow from existing params, used when relaunching after an owned item was
         * cleared.
         */
        constructor(
            paymentCore: GooglePayCore,
            billingParams: BillingParams,
            listener: ParamsCallback
        ) : this(
            paymentCore,
            billingParams.accountId,
            billingParams.profileId,
            billingParams.offerPersonalized,
            billingParams.extra,
            listener
        )

        /**
         * Uses only the first product returned. No product dispatches 7, FEATURE_NOT_SUPPORTED
         * dispatches 105, and any other error dispatches 6.
         */
        override fun onProductDetailsResponse(
            billingResult: BillingResult,
            productDetailsLis: List<ProductDetails>
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val productDetails = productDetailsLis.getOrNull(0)
                if (productDetails != null) {
                    val productDetailsParamsList =
                        arrayListOf<BillingFlowParams.ProductDetailsParams>()
                    // In-app products have no subscription offers, so the offer token ends up as
                    // the empty string.
                    val offerDetails = productDetails.subscriptionOfferDetails
                    val validOffers = offerDetails?.let { filterProductDetails(it) }
                    val offerToken = validOffers?.let { findLeastPricedOfferToken(it) }
                    val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken.orEmpty())
                        .build()
                    productDetailsParamsList.add(productDetailsParams)
                    val billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(profileId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setIsOfferPersonalized(offerPersonalized)
                        .build()
                    val params = BillingParams(
                        billingFlowParams,
                        accountId,
                        profileId,
                        offerPersonalized,
                        extra
                    )
                    launchBillingParams(params)
                } else {
                    payCore.dispatchCode(7)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                payCore.dispatchCode(105)
            } else {
                payCore.dispatchCode(6)
            }
        }

        override fun onPurchaseHistoryResponse(
            billingResult: BillingResult,
            list: MutableList<PurchaseHistoryRecord>?
        ) {
        }

        /**
         * Scans every pricing phase of every offer and keeps the token of the offer holding the
         * lowest single phase price. Example: offer A with phases [0, 4990000] and offer B with
         * [2990000] returns A, because its 0 phase is lowest. An empty list returns "".
         */
        private fun findLeastPricedOfferToken(offerDetails: List<ProductDetails.SubscriptionOfferDetails>): String? {
            val minPriceTag = Int.MAX_VALUE
            var offerToken = ""
            if (offerDetails.isNotEmpty()) {
                var tempMinPrice = minPriceTag
                for (offerDetail in offerDetails) {
                    for (pricingPhase in offerDetail.pricingPhases.pricingPhaseList) {
                        // A strict comparison means that on a tie the earlier offer wins.
                        if (pricingPhase.priceAmountMicros < tempMinPrice) {
                            tempMinPrice = pricingPhase.priceAmountMicros.toInt()
                            offerToken = offerDetail.offerToken
                        }
                    }
                }
            }
            return offerToken
        }

        /**
         * Applies only to "inapp". An empty purchase list or a missing product id fails at once;
         * otherwise the purchases are walked from index 0.
         */
        private fun checkInappPurchases(
            productType: String,
            productId: String?,
            purchases: List<Purchase?>,
            listener: FlowListener
        ) {
            if (!"inapp".contentEquals(productType)) {
                return
            }
            if (purchases.isEmpty() || productId.isNullOrEmpty()) {
                listener.onFail()
            } else {
                consumeNextPurchase(productId, purchases, 0, listener, false)
            }
        }

        /**
         * Walks the purchases one at a time. A valid one is reported and the walk resumes from its
         * callback, so at most one report is in flight. `hasSuccess` records that the listener has
         * already been notified.
         */
        fun consumeNextPurchase(
            productId: String,
            purchases: List<Purchase?>,
            index: Int,
            listener: FlowListener,
            hasSuccess: Boolean
        ) {
            if (index < purchases.size) {
                val purchase = purchases[index]
                if (purchase != null) {
                    val entity = PurchaseEntity.Companion.fromPurchase(purchase)
                    if (entity != null && entity.isValid()) {
                        payCore.listener.onOrderCreated("payAfterOwned", entity,
                            PurchaseStateCallback(
                                purchase, entity, productId, this, purchases, index, listener, hasSuccess
                            )
                        )
                        return
                    }
                }
                // A null or invalid entry is skipped at once by recursing to the next index.
                consumeNextPurchase(productId, purchases, index + 1, listener, hasSuccess)
            } else if (!hasSuccess) {
                listener.onFail()
            }
        }

        /**
         * Each call counts as one attempt and clears `pendingParams` before the launch, restoring
         * it only after an OK result. With `MAX_RETRY` 2, the first non-OK result (count 1) may
         * try recovery, while a second non-OK result (count 2) dispatches 5.
         */
        fun launchBillingParams(billingParams: BillingParams) {
            retryCount++
            callbackListener.onParamsReady(null)
            val billingResult = payCore.launchBillingFlow(billingParams.billingFlowParams)
            if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                callbackListener.onParamsReady(billingParams)
            } else if (retryCount >= MAX_RETRY) {
                payCore.dispatchCode(5)
            } else if (billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                val productType = billingParams.productType
                val productId = billingParams.offerProductId
                if (productType != null && productType.contentEquals("inapp") && productId != null) {
                    val queryParams =
                        QueryPurchasesParams.newBuilder().setProductType(productType).build()
                    // Queries the current in-app purchases. Both outcomes of the check schedule a
                    // relaunch through `RetryFlowListener`.
                    payCore.billingClient.queryPurchasesAsync(queryParams)
                    { queryPurchasesAsyncBillingResult, purchaseList ->
                        if (queryPurchasesAsyncBillingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            val flowListener = RetryFlowListener(this, billingParams)
                            checkInappPurchases(
                                productType,
                                productId,
                                purchaseList,
                                flowListener
                            )
                        }
                    }
                } else {
                    // An owned item that is not an in-app product with a known id dispatches 4.
                    payCore.dispatchCode(4)
                }
            }
        }

        /**
         * With no tag given, every offer is kept; otherwise only offers carrying that tag are
         * returned, as a new list.
         */
        private fun filterProductDetails(
            offerDetails: List<ProductDetails.SubscriptionOfferDetails>,
            offerTag: String? = null
        ): MutableList<ProductDetails.SubscriptionOfferDetails> {
            val validOffers = arrayListOf<ProductDetails.SubscriptionOfferDetails>()
            for (offer in offerDetails) {
                if (offerTag.isNullOrEmpty() || offer.offerTags.contains(offerTag)) {
                    validOffers.add(offer)
                }
            }
            return validOffers
        }
    }

    /**
     * Both outcomes schedule the same delayed relaunch, so a retry happens whether or not clearing
     * the owned purchases worked.
     */
    internal class RetryFlowListener(
        private val retryFlow: PurchaseFlow,
        private val params: BillingParams
    ) : FlowListener {
        override fun onSuccess() {
            retryFlow.payCore.scheduleDelayPay(retryFlow, params)
        }

        override fun onFail() {
            retryFlow.payCore.scheduleDelayPay(retryFlow, params)
        }
    }

    /**
     * The launch parameters plus the ids needed to rebuild them. The setters are private, so the
     * values are fixed once constructed.
     */
    class BillingParams : Any {
        var billingFlowParams: BillingFlowParams
            private set
        var accountId: String
            private set
        var profileId: String
            private set
        var offerPersonalized: Boolean
            private set
        var extra: String?
            private set

        constructor(
            billingFlowParams: BillingFlowParams, accountId: String,
            profileId: String, offerPersonalized: Boolean, extra: String?
        ) : super() {
            this.billingFlowParams = billingFlowParams
            this.accountId = accountId
            this.profileId = profileId
            this.offerPersonalized = offerPersonalized
            this.extra = extra
        }

        // Only a flow built for exactly one product yields its details.
        val productDetails: ProductDetails?
            get() {
                val paramsList = billingFlowParams.zzh()
                if (paramsList.size == 1) {
                    val detailsParams = paramsList[0]
                    if (detailsParams is BillingFlowParams.ProductDetailsParams) {
                        return detailsParams.zza()
                    }
                }
                return null
            }

        /**
         * Both values are null unless the flow holds exactly one product's details. Callers treat
         * that null as "no pending product".
         */
        val offerProductId: String?
            get() = productDetails?.productId

        val productType: String?
            get() = productDetails?.productType
    }

    /**
     * Keeps the raw `Purchase` for result callbacks that need more than the entity.
     */
    abstract class PurchaseResultBase(val purchase: Purchase) : PayListener.ResultCallback

    /**
     * Handles the listener's verdict for one entry in `consumeNextPurchase`'s walk and decides
     * whether the walk continues here or after a consume finishes.
     */
    class PurchaseStateCallback(
        purchase: Purchase,
        private val mOrder: PurchaseEntity,
        private val mProductId: String,
        private val mRetryFlow: PurchaseFlow,
        private val mPurchases: List<Purchase?>,
        private val mIndex: Int,
        private val mParamsListener: FlowListener,
        private val mHasSuccess: Boolean
    ) : PurchaseResultBase(purchase) {
        /**
         * Resumes the walk after consuming the target product. The flow listener is notified only
         * if no earlier entry has notified it.
         */
        class AckResultListener(
            private val mHasSuccess: Boolean,
            private val mParamsListener: FlowListener,
            private val mRetryFlow: PurchaseFlow,
            private val mProductId: String,
            private val mPurchases: List<Purchase?>,
            private val mIndex: Int
        ) : ConsumeCallback {
            override fun onSuccess() {
                if (!mHasSuccess) {
                    mParamsListener.onSuccess()
                }
                // Passes true onward, so the flow listener is notified at most once per walk.
                mRetryFlow.consumeNextPurchase(
                    mProductId,
                    mPurchases,
                    mIndex + 1,
                    mParamsListener,
                    true
                )
            }

            override fun onFailure() {
                if (!mHasSuccess) {
                    mParamsListener.onFail()
                }
                mRetryFlow.consumeNextPurchase(
                    mProductId,
                    mPurchases,
                    mIndex + 1,
                    mParamsListener,
                    true
                )
            }
        }

        /**
         * An acknowledged order of the target product is consumed, and the walk continues from
         * that consume's callback. An acknowledged order of another product is consumed with no
         * callback, and the walk moves on at once. An unacknowledged order is skipped.
         */
        override fun onResult(acknowledged: Boolean) {
            GlobalScope.launch {
                var acknowledgeCallback: ConsumeCallback? = null
                if (mOrder.matchesProductId(mProductId) && acknowledged) {
                    acknowledgeCallback = AckResultListener(
                        mHasSuccess, mParamsListener, mRetryFlow, mProductId, mPurchases, mIndex
                    )
                }
                if (acknowledged) {
                    mRetryFlow.payCore.consumeOne(mOrder, acknowledgeCallback)
                }
                if (acknowledgeCallback == null) {
                    mRetryFlow.consumeNextPurchase(
                        mProductId,
                        mPurchases,
                        mIndex + 1,
                        mParamsListener,
                        mHasSuccess
                    )
                }
            }
        }
    }

    /**
     * Handles the verdict on one history record from `queryOwnedPurchases`. Only records of the
     * target product report back to `mCallback`.
     */
    class PurchaseReportCallback(
        private val mProductId: String,
        private val mOrder: PurchaseEntity.HistoryEntity,
        private val mCallback: ConsumeCallback,
        private val mProductType: String,
        private val mPayTask: GooglePayCore
    ) : PayListener.ResultCallback {
        /**
         * Used for subscriptions. It only logs, when `finished` is set, and never calls back
         * further.
         */
        class ConsumeReportLogListener(
            private val mPayTask: GooglePayCore,
            private val mOrder: PurchaseEntity.HistoryEntity
        ) : ConsumeCallback {
            override fun onSuccess() {
                if (mPayTask.finished) {
                    AppLogger.logError(
                        "Core",
                        "onInnerReporter.没拥有: " + (mOrder.productName ?: " null")
                    )
                }
            }

            override fun onFailure() {
                if (mPayTask.finished) {
                    AppLogger.logError(
                        "Core",
                        "onInnerReporter.没拥有: " + (mOrder.productName ?: " null")
                    )
                }
            }
        }

        /**
         * Forwards the consume outcome only when the record is the target product, and logs
         * success when `finished` is set.
         */
        class ConsumeReportAckListener(
            private val mProductId: String,
            private val mOrder: PurchaseEntity.HistoryEntity,
            private val mCallback: ConsumeCallback,
            private val mPayTask: GooglePayCore
        ) : ConsumeCallback {
            override fun onSuccess() {
                if (mProductId == mOrder.productName) {
                    if (mPayTask.finished) {
                        AppLogger.logError(
                            "Core",
                            "onInnerReporter.consumeAsync.onSuccess:$mProductId"
                        )
                    }
                    mCallback.onSuccess()
                }
            }

            override fun onFailure() {
                if (mProductId == mOrder.productName) {
                    mCallback.onFailure()
                }
            }
        }

        /**
         * A rejected record fails the target callback. An accepted subscription is acknowledged;
         * an accepted in-app record is consumed.
         */
        override fun onResult(matchesTarget: Boolean) {
            GlobalScope.launch {
                if (!matchesTarget) {
                    if (mProductId == mOrder.productName) {
                        mCallback.onFailure()
                    }
                } else if ("subs".contentEquals(mProductType)) {
                    mPayTask.acknowledgePurchase(mOrder, ConsumeReportLogListener(mPayTask, mOrder))
                } else if ("inapp".contentEquals(mProductType)) {
                    // Expected state 0 lets orders of type 1 and type 0 through to `consumeAsync`.
                    mPayTask.processPurchase(
                        mOrder, ConsumeReportAckListener(
                            mProductId,
                            mOrder,
                            mCallback,
                            mPayTask
                        ), 0
                    )
                }
            }
        }
    }

    /**
     * Copies each params update into `pendingParams`, skipping the write when the value is
     * unchanged.
     */
    inner class ParamsUpdateCallback internal constructor(private val mPayTask: GooglePayCore) :
        ParamsCallback {
        override fun onParamsReady(billingParams: BillingParams?) {
            if (mPayTask.pendingParams != billingParams) {
                mPayTask.pendingParams = billingParams
            }
        }
    }

    /**
     * The outcome of clearing owned purchases before a relaunch.
     */
    interface FlowListener {
        fun onSuccess()
        fun onFail()
    }

    /**
     * Turns a consume or acknowledge outcome into a result code for the `PayListener`. Only orders
     * of the pending product are reported.
     */
    abstract class ResultCallbackBase(
        protected val mOrderInfo: PurchaseEntity?,
        protected val mBillingParams: BillingParams?,
        protected val mListener: PayListener
    ) : ConsumeCallback {
        /**
         * Type 1 gives 101, or 102 when it matches the pending product; type 2 gives 11, or 103
         * when it matches; any other type gives -1. Example: a matching type 1 order yields 102.
         */
        private fun getResultCode(
            orderInfo: PurchaseEntity?,
            billingParams: BillingParams?
        ): Int {
            var resultCode = -1
            if (orderInfo != null) {
                if (orderInfo.type == 1) {
                    resultCode = 101
                    if (billingParams != null && orderInfo.matchesProductId(billingParams.offerProductId)) {
                        resultCode = 102
                    }
                } else if (orderInfo.type == 2) {
                    resultCode = 11
                    if (billingParams != null && orderInfo.matchesProductId(billingParams.offerProductId)) {
                        resultCode = 103
                    }
                }
            }
            return resultCode
        }

        override fun onSuccess() {
            val orderInfo = mOrderInfo
            val billingParams = mBillingParams
            // Orders of other products, or calls with no pending params, report nothing, so in
            // practice only 102, 103 or -1 reach the listener.
            if (billingParams == null || orderInfo == null ||
                !orderInfo.matchesProductId(billingParams.offerProductId)
            ) {
                return
            }
            // The listener is called on the main dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                val resultCode = getResultCode(orderInfo, billingParams)
                mListener.onSuccess(resultCode, orderInfo)
            }
        }

        override fun onFailure() {
            val orderInfo = mOrderInfo
            val billingParams = mBillingParams
            if (billingParams == null || orderInfo == null ||
                !orderInfo.matchesProductId(billingParams.offerProductId)
            ) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                val resultCode = getResultCode(orderInfo, billingParams)
                mListener.onFailure(resultCode, orderInfo)
            }
        }
    }

    /**
     * Acts on the listener's verdict for a purchase from `handleUnacknowledged`: type 1 orders are
     * consumed and type 2 orders acknowledged, and the outcome is reported through
     * `ResultCallbackBase`.
     */
    class AckPurchaseCallback(
        private val mBillingParams: BillingParams?,
        private val mOrder: PurchaseEntity,
        private val mPayTask: GooglePayCore
    ) : PayListener.ResultCallback {
        /**
         * Adds debug logging of the consume result, when `finished` is set, after the base class
         * reports it.
         */
        class AckConsumeCallback(
            order: PurchaseEntity,
            billingParams: BillingParams?,
            private val mPayTask: GooglePayCore,
            listener: PayListener
        ) : ResultCallbackBase(order, billingParams, listener) {
            private val mOrder: PurchaseEntity

            init {
                mOrder = order
            }

            override fun onSuccess() {
                super.onSuccess()
                if (mPayTask.finished) {
                    AppLogger.logDebug("Core", "consume async success:" + mOrder.orderId)
                }
            }

            override fun onFailure() {
                super.onFailure()
                if (mPayTask.finished) {
                    val orderId = mOrder.orderId
                    AppLogger.logDebug("Core", "consume async fail:" + (orderId ?: ""))
                }
            }
        }

        /**
         * Adds debug logging of the acknowledge result, when `finished` is set, after the base
         * class reports it.
         */
        class AckAcknowledgeCallback(
            order: PurchaseEntity,
            billingParams: BillingParams?,
            private val mPayTask: GooglePayCore,
            listener: PayListener
        ) : ResultCallbackBase(order, billingParams, listener) {
            private val mOrder: PurchaseEntity

            init {
                mOrder = order
            }

            override fun onSuccess() {
                super.onSuccess()
                if (mPayTask.finished) {
                    AppLogger.logDebug("Core", "acknowledge async success:" + mOrder.orderId)
                }
            }

            override fun onFailure() {
                super.onFailure()
                if (mPayTask.finished) {
                    AppLogger.logDebug("Core", "acknowledge async fail:" + mOrder.orderId)
                }
            }
        }

        /**
         * A rejected order dispatches 9 only when it is the pending product; rejected orders of
         * other products end silently.
         */
        override fun onResult(validOrder: Boolean) {
            if (!validOrder) {
                if (mBillingParams != null && mOrder.matchesProductId(mBillingParams.offerProductId)) {
                    mPayTask.dispatchCode(9)
                }
                return
            }
            GlobalScope.launch {
                if (mOrder.type == 1) {
                    val listener = mPayTask.listener
                    mPayTask.consumeOne(
                        mOrder,
                        AckConsumeCallback(mOrder, mBillingParams, mPayTask, listener)
                    )
                } else if (mOrder.type == 2) {
                    val listener = mPayTask.listener
                    mPayTask.acknowledgePurchase(
                        mOrder,
                        AckAcknowledgeCallback(mOrder, mBillingParams, mPayTask, listener)
                    )
                }
            }
        }
    }

    /**
     * `MSG_DELAY_PAY` tags retry messages, `RETRY_DELAY` is the relaunch delay in milliseconds,
     * and `MAX_RETRY` caps launches per flow.
     */
    companion object {
        private const val MSG_DELAY_PAY = 100
        private const val RETRY_DELAY = 500L
        private const val MAX_RETRY = 2
    }
}
