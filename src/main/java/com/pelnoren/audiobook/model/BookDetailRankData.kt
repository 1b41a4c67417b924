/*
 * Describes where a book stands in a ranking: its type, category, classification, period and
 * position. It is built from a server JSON object and passed between components as a Parcelable.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class BookDetailRankData() : Parcelable {

    var rankType = 0

    var category = 0

    var classifyId = 0

    var period = ""

    var ranking = 0

    var totalCount = 0

    /**
     * The order must match writeToParcel, and that includes totalCount even though the JSON
     * constructor never sets it.
     */
    constructor(parcel: Parcel) : this() {
        rankType = parcel.readInt()
        category = parcel.readInt()
        classifyId = parcel.readInt()
        period = parcel.readString() ?: ""
        ranking = parcel.readInt()
        totalCount = parcel.readInt()
    }

    /**
     * totalCount is not read here, so an instance built from JSON keeps 0 until something assigns
     * it. Missing numeric keys also become 0, and a missing period becomes an empty string.
     */
    constructor(response: JSONObject?) : this() {
        response?.apply {
            rankType = optInt("rankType")
            category = optInt("category")
            // This key is spelled classifyID, with a capital ID, unlike the other keys.
            classifyId = optInt("classifyID")
            period = optString("period")
            ranking = optInt("ranking")
        }
    }

    //region override functions
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rankType)
        parcel.writeInt(category)
        parcel.writeInt(classifyId)
        parcel.writeString(period)
        parcel.writeInt(ranking)
        parcel.writeInt(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookDetailRankData> {

        override fun createFromParcel(parcel: Parcel): BookDetailRankData {
            return BookDetailRankData(parcel)
        }

        override fun newArray(size: Int): Array<BookDetailRankData?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
