/*
 * Carries VIP banner text, status and expiry, together with an optional nested MeldeLorInfo, so
 * that they can travel inside a Parcel. writeToParcel and the parcel constructor both use the
 * order title, nested info, subtitle, status, expiry. Any change to one of them must also be made
 * to the other.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import app.util.ParcelableCompat
import app.user.PaySource

class BannerGiftVipInfo() : Parcelable {

    var vipTitle = ""

    var vipSubtitle = ""

    var vipStatus = PaySource.UNKNOW.value

    var meldeLor: MeldeLorInfo? = null

    var expireTime: String? = null

    constructor(parcel: Parcel) : this() {
        vipTitle = parcel.readString() ?: ""
        // The nested info is written between the title and the subtitle, so it is read second
        // here; a null that was written reads back as null.
        meldeLor = ParcelableCompat.readParcelable(parcel, MeldeLorInfo::class.java as Class<MeldeLorInfo?>)
        vipSubtitle = parcel.readString() ?: ""
        // A null status reads back as an empty string, not as the PaySource default.
        vipStatus = parcel.readString() ?: ""
        expireTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vipTitle)
        parcel.writeParcelable(meldeLor, flags)
        parcel.writeString(vipSubtitle)
        parcel.writeString(vipStatus)
        parcel.writeString(expireTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BannerGiftVipInfo> {
        override fun createFromParcel(parcel: Parcel): BannerGiftVipInfo {
            return BannerGiftVipInfo(parcel)
        }

        override fun newArray(size: Int): Array<BannerGiftVipInfo?> {
            return arrayOfNulls(size)
        }
    }
}
