/*
 * Refund record that extends WebPayExtendEntity with channel, order numbers, times, reason,
 * callback URL, status and retry count. It can travel inside Intents and Bundles as a Parcelable:
 * writeToParcel writes the parent's fields first and then its own in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR rebuilds instances from a Parcel.
 */
package com.pelnoren.audiobook.app.pay

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.audiobook.app.pay.entity.WebPayExtendEntity

/**
 * 退款表
 */
class RefundWebEntity : WebPayExtendEntity {

    var payChannel: String? = null // 支付渠道
    var outTradeNo: String? = null // 外部交易单号
    var refundNo: String? = null // 内部退款单号
    var createTime: Long = 0 // 创建时间
    var updateTime: Long = 0 // 结束时间
    var refundReason: String? = null // 退款原因
    var returnUrl: String? = null // 回调地址
    var status: Int = 0 //订单状态
    var retryCount: Int = 0 //重试次数

    /**
     * The parent's fields are read first, and every read must match the type and position of the
     * write in writeToParcel, or later fields come back shifted.
     */
    constructor(parcel: Parcel) : super(parcel) {
        this.payChannel = parcel.readString()
        this.outTradeNo = parcel.readString()
        this.refundNo = parcel.readString()
        this.createTime = parcel.readLong()
        this.updateTime = parcel.readLong()
        this.refundReason = parcel.readString()
        this.returnUrl = parcel.readString()
        this.status = parcel.readInt()
        this.retryCount = parcel.readInt()
    }

    /**
     * Adding a field needs a write here and a read at the same position in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(payChannel)
        parcel.writeString(outTradeNo)
        parcel.writeString(refundNo)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
        parcel.writeString(refundReason)
        parcel.writeString(returnUrl)
        parcel.writeInt(status)
        parcel.writeInt(retryCount)
    }

    /**
     * Zero marks that no file descriptors are stored in the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * 重写clone()方法
     * @return Object
     * @throws CloneNotSupportedException e
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    companion object {
        // @JvmField exposes CREATOR as a static field, which the Android Parcelable machinery
        // looks up by name.
        @JvmField
        val CREATOR: Parcelable.Creator<RefundWebEntity> = object : Parcelable.Creator<RefundWebEntity> {
            override fun createFromParcel(source: Parcel): RefundWebEntity {
                return RefundWebEntity(source)
            }

            override fun newArray(size: Int): Array<RefundWebEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

}
