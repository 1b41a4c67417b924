/*
 * Holds one recommended item, either a novel or a video, read from a server JSON object and passed
 * between Android components as a Parcelable. The JSON constructor chooses the nested object by
 * recommendType, and isValidRecommend decides whether the result can be used. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class AdRecommendEntity() : Parcelable {

    /**
     * -1 marks an entity that was never filled; after JSON parsing a missing recommendId becomes 0
     * instead, because optInt falls back to 0.
     */
    var recommendId = -1

    var recommendType = ""

    var contentId = -1

    var contentName = ""

    var contentCover = ""

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null string falls back to
     * an empty one.
     */
    constructor(parcel: Parcel) : this() {
        recommendId = parcel.readInt()
        recommendType = parcel.readString() ?: ""
        contentId = parcel.readInt()
        contentName = parcel.readString() ?: ""
        contentCover = parcel.readString() ?: ""
    }

    /**
     * A null response leaves every default in place. recommendType chooses the nested block:
     * "novel" reads novelID, "video" reads videoId, and any other type leaves contentId,
     * contentName and contentCover at their defaults.
     */
    constructor(response: JSONObject?) : this() {
        response?.apply {
            recommendType = optString("recommendType")
            if (recommendType == "novel") {
                val novelJson = optJSONObject("novel")
                novelJson?.let {
                    contentId = novelJson.optInt("novelID")
                    contentName = novelJson.optString("name")
                    contentCover = novelJson.optString("cover")
                }
            } else  if (recommendType == "video") {
                val videoJson = optJSONObject("video")
                videoJson?.let {
                    contentId = videoJson.optInt("videoId")
                    contentName = videoJson.optString("name")
                    contentCover = videoJson.optString("cover")
                }
            }
            recommendId = optInt("recommendId")
        }
    }

    /**
     * Example: recommendId 12 with type "video" passes; recommendId 0 (missing in the JSON) or
     * type "audio" fails, whatever the content fields hold.
     */
    fun isValidRecommend(): Boolean {
        return recommendId > 0
                && (recommendType == "novel"
                || recommendType == "video")
    }

    //region override function
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(recommendId)
        parcel.writeString(recommendType)
        parcel.writeInt(contentId)
        parcel.writeString(contentName)
        parcel.writeString(contentCover)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdRecommendEntity> {
        override fun createFromParcel(parcel: Parcel): AdRecommendEntity {
            return AdRecommendEntity(parcel)
        }

        override fun newArray(size: Int): Array<AdRecommendEntity?> {
            return arrayOfNulls(size)
        }
    }


    //endregion
}
