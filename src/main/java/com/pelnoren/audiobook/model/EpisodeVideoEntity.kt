/*
 * Models one video series (name, cover, finished and favourite flags, episode count, timestamps
 * and last-played position), built either from a server JSON object or from a Parcel. The JSON
 * constructor copies keys into fields, some under other names, and keeps the declared defaults
 * when the object is null. The Parcel constructor rebuilds an instance from the exact order that
 * writeToParcel emits, and the CREATOR companion links the two for Android's Parcelable machinery.
 * equals lets separately built instances compare by content.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import app.language.LanguageHelper
import org.json.JSONObject

/**
 * 说明: 我的追剧列表
 */
class EpisodeVideoEntity : Parcelable {
    /**
     * The -1 default survives only when json is null, because optInt gives 0 for a missing key in
     * a non-null object.
     */
    var videoId: Int = -1
    var name: String = ""  //名称
    var finished: Int = -1  //是否完结，0:未完结;1:完结
    var favorite: Int = -1  //是否收藏，0:未收藏;1:收藏

    var favoriteCount: Int = -1 // 收藏的数量

    var cover: String = ""  //封面

    var episodeCount: Int = -1  //数量

    var updateTime: Long = -1
    var createTime: Long = -1

    var unlockSort: Int = -1 // 是否要进入解锁专辑

    /** 上次播放 */
    var lastPlayEpisodeIdx: Int = -1  // 上次播放 集数index

    var lastPlayEpisodeNum: Int = -1  // 上次播放集数数字

    var lastPlayTime: Int = -1  // 上次播放时间

    /** 接下里播放集数*/
    var firstEpisodeIdx: Int = -1

    /**
     * extraFirst and extraSecond have no JSON key, so the JSON constructor leaves them at -1; only
     * the Parcel constructor sets them, from what writeToParcel wrote.
     */
    var extraFirst: Int = -1

    var extraSecond: Int = -1

    var lastPlayDuration: Int = 0 /// 上次播放的时长

    /// 指向总集数中的最后一集序号index
    var finalEpisodeIdx: Int = 0


    /**
     * A null json skips the whole block. Otherwise a missing key yields 0 from optInt and optLong
     * and an empty string from optString, so an object without episodes sets episodeCount to 0,
     * not -1. The server keys isFinished, isFavorite, episodes and isUnlockSort land in fields
     * with other names.
     */
    constructor(json: JSONObject?) : this() {
        json?.let {
            this.videoId = it.optInt("videoId")
            this.name = LanguageHelper.getInstance().convertText(it.optString("name"))
            this.finished = it.optInt("isFinished")
            this.favorite = it.optInt("isFavorite")

            this.favoriteCount = it.optInt("favoriteCount")

            this.cover = it.optString("cover")

            this.episodeCount = it.optInt("episodes")

            this.updateTime = it.optLong("updateTime")
            this.createTime = it.optLong("createTime")

            this.lastPlayEpisodeIdx = it.optInt("lastPlayEpisodeIdx")
            this.lastPlayEpisodeNum = it.optInt("lastPlayEpisodeNum")
            this.lastPlayTime = it.optInt("lastPlayTime")

            this.firstEpisodeIdx = it.optInt("firstEpisodeIdx")

            this.lastPlayDuration = it.optInt("lastPlayDuration")
            this.finalEpisodeIdx = it.optInt("finalEpisodeIdx")

            this.unlockSort = it.optInt("isUnlockSort")
        }
    }

    constructor() {}
    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later value. A null string read from the parcel becomes an empty string.
     */
    constructor(parcel: Parcel) : this() {
        videoId = parcel.readInt()
        name = parcel.readString() ?: ""
        finished = parcel.readInt()
        favorite = parcel.readInt()
        favoriteCount = parcel.readInt()

        cover = parcel.readString() ?: ""

        episodeCount = parcel.readInt()

        updateTime = parcel.readLong()
        createTime = parcel.readLong()

        lastPlayEpisodeIdx = parcel.readInt()
        lastPlayEpisodeNum = parcel.readInt()
        lastPlayTime = parcel.readInt()

        firstEpisodeIdx = parcel.readInt()

        extraFirst = parcel.readInt()
        extraSecond = parcel.readInt()

        lastPlayDuration = parcel.readInt()
        finalEpisodeIdx = parcel.readInt()

        unlockSort = parcel.readInt()
    }

    /**
     * Checks identity, then requires the same runtime class, so a subclass instance never matches.
     * The fields are then compared one at a time, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (this.javaClass != other?.javaClass) return false

        other as EpisodeVideoEntity

        if (this.videoId != other.videoId) return false
        if (this.name != other.name) return false
        if (this.finished != other.finished) return false
        if (this.favorite != other.favorite) return false

        if (this.cover != other.cover) return false

        if (this.episodeCount != other.episodeCount) return false

        if (this.updateTime != other.updateTime) return false
        if (this.createTime != other.createTime) return false

        if (this.lastPlayEpisodeIdx != other.lastPlayEpisodeIdx) return false
        if (this.lastPlayEpisodeNum != other.lastPlayEpisodeNum) return false
        if (this.lastPlayTime != other.lastPlayTime) return false

        if (this.firstEpisodeIdx != other.firstEpisodeIdx) return false

        if (this.extraFirst != other.extraFirst) return false
        if (this.extraSecond != other.extraSecond) return false

        if (this.lastPlayDuration != other.lastPlayDuration) return false
        if (this.finalEpisodeIdx != other.finalEpisodeIdx) return false

        if (this.unlockSort != other.unlockSort) return false

        return true
    }


    /**
     * This order is the layout the Parcel constructor depends on. name and cover are the only
     * strings, updateTime and createTime the only longs, and unlockSort comes last.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(videoId)
        parcel.writeString(name)
        parcel.writeInt(finished)
        parcel.writeInt(favorite)
        parcel.writeInt(favoriteCount)

        parcel.writeString(cover)

        parcel.writeInt(episodeCount)

        parcel.writeLong(updateTime)
        parcel.writeLong(createTime)

        parcel.writeInt(lastPlayEpisodeIdx)
        parcel.writeInt(lastPlayEpisodeNum)
        parcel.writeInt(lastPlayTime)

        parcel.writeInt(firstEpisodeIdx)

        parcel.writeInt(extraFirst)
        parcel.writeInt(extraSecond)

        parcel.writeInt(lastPlayDuration)
        parcel.writeInt(finalEpisodeIdx)

        parcel.writeInt(unlockSort)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it as the static CREATOR field that Parcelable classes
     * must expose.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeVideoEntity> {
        override fun createFromParcel(parcel: Parcel): EpisodeVideoEntity {
            return EpisodeVideoEntity(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeVideoEntity?> {
            return arrayOfNulls(size)
        }
    }

}
