package app.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord

/**
 * One Google Play order as the app handles it. As [ShareContent] it carries the data the server's
 * receipt check needs: the title is the purchase's original JSON, the description its signature,
 * and the icon url slot carries the order id.
 *
 * The order's [type] comes from the obfuscated profile id the flow was launched with: "1" for a
 * one-time (consumable) product, "2" for a subscription; 0 when unknown (history records carry no
 * profile id).
 */
open class PurchaseEntity(
    val originalJson: String?,
    val signature: String?,
    val orderId: String?,
    val purchaseToken: String?,
    val purchaseState: Int?,
    val isAcknowledged: Boolean,
    val products: List<String>,
    val type: Int
) : ShareContent() {

    /**
     * The product of the order (the first one when the order holds several).
     */
    val productName: String?
        get() = products.firstOrNull()

    /**
     * Valid only with a non-empty token and a non-empty first product.
     */
    fun isValid(): Boolean = !purchaseToken.isNullOrEmpty() && !productName.isNullOrEmpty()

    /**
     * Null or empty ids never match; every product of the order is checked, not only the first.
     */
    fun matchesProductId(productId: String?): Boolean =
        !productId.isNullOrEmpty() && products.contains(productId)

    override fun getTitle(): String? = originalJson

    override fun getDescription(): String? = signature

    /**
     * Null for history entities, which have no order id.
     */
    override fun getIconUrl(): String? = orderId

    /**
     * An order read from the purchase history: always purchased, never known as acknowledged.
     */
    class HistoryEntity(record: PurchaseHistoryRecord) : PurchaseEntity(
        record.originalJson,
        record.signature,
        null,
        record.purchaseToken,
        Purchase.PurchaseState.PURCHASED,
        false,
        record.products,
        0
    )

    companion object {
        const val TYPE_INAPP = 1
        const val TYPE_SUBS = 2

        /**
         * True only for the exact strings "1" and "2".
         */
        fun isKnownSku(profileId: String?): Boolean = skuType(profileId) != 0

        fun isSubscriptionSku(profileId: String?): Boolean = skuType(profileId) == TYPE_SUBS

        /**
         * Only exact matches count. Null, "02" or " 1" all give 0.
         */
        private fun skuType(profileId: String?): Int = when (profileId) {
            TYPE_INAPP.toString() -> TYPE_INAPP
            TYPE_SUBS.toString() -> TYPE_SUBS
            else -> 0
        }

        /**
         * Null for an order without products.
         */
        @JvmStatic
        fun fromPurchase(purchase: Purchase?): PurchaseEntity? {
            // Rejecting orders without products means productName is never null for a built
            // entity.
            if (purchase == null || purchase.products.isEmpty()) {
                return null
            }
            // With no account identifiers or no profile id, the type is 0.
            return PurchaseEntity(
                purchase.originalJson,
                purchase.signature,
                purchase.orderId,
                purchase.purchaseToken,
                purchase.purchaseState,
                purchase.isAcknowledged,
                purchase.products,
                skuType(purchase.accountIdentifiers?.obfuscatedProfileId)
            )
        }

        @JvmStatic
        fun fromHistoryRecord(record: PurchaseHistoryRecord?): HistoryEntity? {
            // The same rule as fromPurchase: no record or no products gives null.
            if (record == null || record.products.isEmpty()) {
                return null
            }
            return HistoryEntity(record)
        }
    }
}
