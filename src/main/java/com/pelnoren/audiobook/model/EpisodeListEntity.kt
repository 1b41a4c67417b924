/*
 * Groups one video with its ordered list of episode entries, read from a server JSON object and
 * passed as a Parcelable. writeToParcel stores the video and then the list, and the parcel
 * constructor reads them back in that order. It uses EpisodeDetailEntity's class loader so that
 * each list element can be rebuilt through its CREATOR.
 */
package com.pelnoren.audiobook.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import app.util.ParcelableCompat

class EpisodeListEntity() : Parcelable {

    var video: EpisodeVideoEntity? = null

    var episodes: MutableList<EpisodeDetailEntity> = mutableListOf()

    constructor(parcel: Parcel) : this() {
        video = ParcelableCompat.readParcelable(parcel, EpisodeVideoEntity::class.java as Class<EpisodeVideoEntity?>)
        // API 33 and above use the typed overload, while older versions use the untyped one. Both
        // results are cast to a MutableList of EpisodeDetailEntity.
        episodes = if (Build.VERSION.SDK_INT >= 33) {
            parcel.readArrayList(EpisodeDetailEntity::class.java.classLoader, EpisodeDetailEntity::class.java)
        } else { // 报错：This method is deprecated on newer platform versions and not type-safe
            parcel.readArrayList(EpisodeDetailEntity::class.java.classLoader)
        } as MutableList<EpisodeDetailEntity>
    }

    constructor(response: JSONObject?) : this() {
        response?.let {
            // video is created whenever the response is non-null, even when the key is missing, in
            // which case null is passed on.
            video = EpisodeVideoEntity(it.optJSONObject("video"))
            val episodeArray = it.optJSONArray("episodes")
            episodeArray?.let {
                val length = it.length()
                for(i in 0 until length) {
                    // An entry that is not a JSON object yields null from optJSONObject, and
                    // EpisodeDetailEntity(null) gives an entry with all defaults, so the list
                    // always has one entry per array element.
                    episodes.add(EpisodeDetailEntity(it.optJSONObject(i)))
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(video, flags)
        parcel.writeList(episodes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EpisodeListEntity> {
        override fun createFromParcel(parcel: Parcel): EpisodeListEntity {
            return EpisodeListEntity(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeListEntity?> {
            return arrayOfNulls(size)
        }
    }

}
