package app.billing

/**
 * What a Google Play purchase task ([GooglePayCore]) reports to its caller. Orders are passed as
 * [ShareContent] (a [PurchaseEntity]: purchase data, signature, order id). Every purchase the
 * store hands back is first offered through onOrderCreated; the caller checks it (for example
 * against the server's receipt check) and answers through the [ResultCallback], and only then is
 * the purchase consumed or acknowledged. onSuccess / onFailure carry the final result code; a
 * failure without an order is one of the task's own codes (see GooglePayCore.dispatchCode).
 */
interface PayListener {

    /**
     * @param source where the purchase came from: "payAfter", "otherPayAfter", "payAfterOwned"
     */
    fun onOrderCreated(source: String, order: ShareContent, callback: ResultCallback)

    /**
     * The order is always present on success.
     */
    fun onSuccess(code: Int, order: ShareContent)

    /**
     * order is null for the task's own codes, which dispatchCode always sends without an order.
     */
    fun onFailure(code: Int, order: ShareContent?)

    /**
     * The caller's verdict on one order: true lets the task consume or acknowledge it.
     */
    interface ResultCallback {
        // Until this is called, the purchase is neither consumed nor acknowledged.
        fun onResult(accepted: Boolean)
    }
}
