/*
 * Groups the pay info list shown for a payment with the service contact text, the currency symbol
 * and optional meldeLor info into a read-only value object.
 */
package app.user

import com.pelnoren.audiobook.model.MeldeLorInfo
import com.pelnoren.audiobook.model.PayInfo

/**
 * Equality is structural over all four fields; meldeLorInfo may be null, which hashes as 0, and
 * list equality depends on PayInfo's own equals.
 */
class PaymentItemEntity(
        val payInfoList: List<PayInfo>,
        val serviceContact: String,
        val currencySymbol: String,
        val meldeLorInfo: MeldeLorInfo?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentItemEntity) return false
        // List equality compares size and elements in order, so the same items in another order
        // make the entities unequal.
        if (payInfoList != other.payInfoList) return false
        if (serviceContact != other.serviceContact) return false
        if (currencySymbol != other.currencySymbol) return false
        if (meldeLorInfo != other.meldeLorInfo) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are combined in the same order that equals checks them, each step multiplying by
        // 31, so equal entities always produce equal hashes.
        var result = payInfoList.hashCode()
        result = 31 * result + serviceContact.hashCode()
        result = 31 * result + currencySymbol.hashCode()
        result = 31 * result + (meldeLorInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PaymentItemEntity(payInfoList=$payInfoList, serviceContact=$serviceContact, currencySymbol=$currencySymbol, meldeLorInfo=$meldeLorInfo)"
    }
}
