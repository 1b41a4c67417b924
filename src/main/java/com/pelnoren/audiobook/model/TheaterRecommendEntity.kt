/*
 * Models one recommended video series with an optional nested first-episode record, built from a
 * server JSON object or from a Parcel. The JSON constructor copies keys into fields and clears the
 * saved play position when the last-played episode is the final one. It also parses the nested
 * firstEpisode object when one is present. writeToParcel and the Parcel constructor share one
 * field order, with the nested entity written and read as its own Parcelable at the end, and each
 * class's CREATOR companion links them.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import app.language.LanguageHelper
import app.util.ParcelableCompat
import org.json.JSONObject

/**
 * 说明: 共情推荐列表数据
 */
class TheaterRecommendEntity : Parcelable {
    /**
     * As with the other ints, the -1 default remains only when json is null; a missing key in a
     * non-null object gives 0.
     */
    var videoId: Int = -1
    var name: String = ""  //名称
    var finished: Int = -1  //是否完结，0:未完结;1:完结
    var favorite: Int = -1  //是否收藏，0:未收藏;1:收藏

    var favoriteCount: Int = -1 // 收藏的数量

    var cover: String = ""  //封面

    var episodeCount: Int = -1  //数量

    var updateTime: Long = -1

    var lastPlayEpisodeIdx: Int = -1  // 上次播放 集数index

    var lastPlayEpisodeNum: Int = -1  // 上次播放集数数字

    var lastPlayTime: Int = -1  // 上次播放时间

    var firstEpisodeIdx: Int = -1 // 接下来播放的集数

    var nextPlayEpisodeIdx: Int = -1 // 接下来要播放的集数

    var finalEpisodeIdx: Int = -1 // 总集数中的最后一集

    var source: String = "" // 剧集来源

    /**
     * Stays null unless the JSON holds a firstEpisode object, since optJSONObject returns null for
     * a missing key or a non-object value.
     */
    var firstEpisode: RecommendFirstEpisodeEntity? = null

    var lastPlayDuration: Int = 0

    /**
     * A null json keeps every default and skips both the reset and the nested parsing below.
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

            this.lastPlayEpisodeIdx = it.optInt("lastPlayEpisodeIdx")
            this.lastPlayEpisodeNum = it.optInt("lastPlayEpisodeNum")
            this.lastPlayTime = it.optInt("lastPlayTime")

            this.firstEpisodeIdx = it.optInt("firstEpisodeIdx")
            this.lastPlayDuration = it.optInt("lastPlayDuration")

            this.nextPlayEpisodeIdx = it.optInt("nextPlayEpisodeIdx")

            this.finalEpisodeIdx = it.optInt("finalEpisodeIdx")

            this.source = it.optString("source")

            // This must run after both indices and lastPlayDuration are read; if it ran earlier,
            // it would compare the two -1 defaults and the later read would overwrite its reset.
            // Example: lastPlayEpisodeIdx 9, finalEpisodeIdx 9 and lastPlayDuration 57 end with
            // lastPlayDuration 0. If both index keys are missing, both read as 0 and match, so a
            // sent lastPlayDuration of 30 is still zeroed.
            if (this.lastPlayEpisodeIdx == this.finalEpisodeIdx) { // 上次播放的是最后一集时，播放进度归零
                this.lastPlayDuration = 0
            }

            val firstEpisodeJson = it.optJSONObject("firstEpisode")
            if (firstEpisodeJson != null) {
                this.firstEpisode = RecommendFirstEpisodeEntity(firstEpisodeJson)
            }

        }

    }

    constructor() {}
    /**
     * Mirrors writeToParcel field for field. Here lastPlayDuration sits right after updateTime
     * rather than where it is declared, and both sides must keep that. The JSON constructor's
     * reset is not repeated, so the value returns exactly as written.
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
        lastPlayDuration = parcel.readInt()
        lastPlayEpisodeIdx = parcel.readInt()
        lastPlayEpisodeNum = parcel.readInt()
        lastPlayTime = parcel.readInt()

        firstEpisodeIdx = parcel.readInt()
        nextPlayEpisodeIdx = parcel.readInt()
        finalEpisodeIdx = parcel.readInt()
        source = parcel.readString() ?: ""
        // Paired with the writeParcelable call that ends writeToParcel. The result is cast to the
        // nullable type, so a null return is stored as null.
        firstEpisode = ParcelableCompat.readParcelable(parcel, RecommendFirstEpisodeEntity::class.java as Class<RecommendFirstEpisodeEntity?>) as RecommendFirstEpisodeEntity?

    }

    /**
     * Requires the same runtime class, then compares field by field and returns false at the first
     * difference. firstEpisode is compared through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (this.javaClass != other?.javaClass) return false

        other as TheaterRecommendEntity

        if (this.videoId != other.videoId) return false
        if (this.name != other.name) return false
        if (this.finished != other.finished) return false
        if (this.favorite != other.favorite) return false

        if (this.favoriteCount != other.favoriteCount) return false

        if (this.cover != other.cover) return false

        if (this.episodeCount != other.episodeCount) return false

        if (this.updateTime != other.updateTime) return false
        if (this.lastPlayDuration != other.lastPlayDuration) return false
        if (this.lastPlayEpisodeIdx != other.lastPlayEpisodeIdx) return false
        if (this.lastPlayEpisodeNum != other.lastPlayEpisodeNum) return false
        if (this.lastPlayTime != other.lastPlayTime) return false

        if (this.firstEpisodeIdx != other.firstEpisodeIdx) return false

        if (this.nextPlayEpisodeIdx != other.nextPlayEpisodeIdx) return false
        if (this.finalEpisodeIdx != other.finalEpisodeIdx) return false
        if (this.source != other.source) return false

        if (this.firstEpisode != other.firstEpisode) return false

        return true
    }


    /**
     * This order defines the parcel layout. The nested firstEpisode goes last through
     * writeParcelable, which also accepts a null value.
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

        parcel.writeInt(lastPlayDuration)
        parcel.writeInt(lastPlayEpisodeIdx)
        parcel.writeInt(lastPlayEpisodeNum)
        parcel.writeInt(lastPlayTime)

        parcel.writeInt(firstEpisodeIdx)

        parcel.writeInt(nextPlayEpisodeIdx)
        parcel.writeInt(finalEpisodeIdx)
        parcel.writeString(source)
        parcel.writeParcelable(firstEpisode, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TheaterRecommendEntity> {
        override fun createFromParcel(parcel: Parcel): TheaterRecommendEntity {
            return TheaterRecommendEntity(parcel)
        }

        override fun newArray(size: Int): Array<TheaterRecommendEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * "firstEpisode":{
     * "episodesIdx":0, //接下里播放的集数
     * "duration":120, //该集数时长
     * "isUnlock":1, //该集数是否解锁，0:未解锁;1：已解锁
     * "unlockAmount":30, //该集数解锁金额
     * "episodesPath":"", //该集数路径
     * "currIndex":-1
     * }
     */
    class RecommendFirstEpisodeEntity : Parcelable {
        var currIndex: Int = 0 // 对应 episodesIdx

        var currIndex2: Int = -1 // 对应 currIndex

        var duration: Int = 0
        var unlock: Int = 0
        var unlockAmount: Int = 0

        var episodesPath: String = ""

        constructor(json: JSONObject?) : this() {
            json?.let {
                this.currIndex = it.optInt("episodesIdx")
                this.duration = it.optInt("duration")
                this.unlock = it.optInt("isUnlock")
                this.unlockAmount = it.optInt("unlockAmount")
                this.episodesPath = it.optString("episodesPath")
                // A missing currIndex key gives 0, not the -1 default, so -1 remains only when
                // json is null or the server sends -1.
                this.currIndex2 = it.optInt("currIndex")
            }
        }

        constructor()
        /**
         * Reads in the order writeToParcel below writes: the four ints, then the path, then
         * currIndex2 last, even though currIndex2 is declared second.
         */
        constructor(parcel: Parcel) : this() {
            currIndex = parcel.readInt()
            duration = parcel.readInt()
            unlock = parcel.readInt()
            unlockAmount = parcel.readInt()
            episodesPath = parcel.readString() ?: ""

            currIndex2 = parcel.readInt()
        }


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(currIndex)
            parcel.writeInt(duration)
            parcel.writeInt(unlock)
            parcel.writeInt(unlockAmount)
            parcel.writeString(episodesPath)

            parcel.writeInt(currIndex2)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<RecommendFirstEpisodeEntity> {
            override fun createFromParcel(parcel: Parcel): RecommendFirstEpisodeEntity {
                return RecommendFirstEpisodeEntity(parcel)
            }

            override fun newArray(size: Int): Array<RecommendFirstEpisodeEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

}
