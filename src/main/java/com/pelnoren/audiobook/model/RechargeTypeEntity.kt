/*
 * Wraps the recharge type string sent by the server and answers whether it is one of the two
 * values isMeldeLor accepts; it travels through a Parcel as that single string.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * 说明: 充值的类型判断
 */
class RechargeTypeEntity : Parcelable {


    // 充值的类型，新手礼包：newUserMeldeLor，超级VIP礼包：meldeLor
    var rechargeType: String = ""

    /**
     * A missing rechargeType key or a null json leaves the type as an empty string, so isMeldeLor()
     * returns false.
     */
    constructor(json: JSONObject?): this() {
        json?.let {
            this.rechargeType = it.optString("rechargeType")
        }
    }

    constructor()

    constructor(parcel: Parcel): this() {
        // A null string read from the parcel becomes an empty string, matching the JSON default.
        rechargeType = parcel.readString() ?: ""
    }

    /**
     * This is an exact, case-sensitive match, so a value with different capitals or trailing
     * spaces returns false.
     */
    fun isMeldeLor(): Boolean {
        return this.rechargeType == "meldeLor" || this.rechargeType == "newUserMeldeLor"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rechargeType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<RechargeTypeEntity> {
        override fun createFromParcel(parcel: Parcel): RechargeTypeEntity {
            return RechargeTypeEntity(parcel)
        }

        override fun newArray(size: Int): Array<RechargeTypeEntity?> {
            return arrayOfNulls(size)
        }

    }
}
