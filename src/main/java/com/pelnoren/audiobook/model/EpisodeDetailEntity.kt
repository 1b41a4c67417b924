/*
 * Holds the state of one episode in a video player: playback position, unlock price and status,
 * balances, auto-buy and favorite flags, plus optional nested video, MeldeLorInfo and floatWindow
 * objects. The JSON constructor maps server keys onto these fields, and copyFrom refreshes an
 * existing instance in place from a newer one. The parcel constructor and writeToParcel move it
 * between components, and both must list the nested objects first and then the scalars in one
 * shared order. Fields that default to -1 keep that value only on instances not built from JSON,
 * since optInt yields 0 for missing keys.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import app.util.ParcelableCompat

class EpisodeDetailEntity() : Parcelable {

    var video: EpisodeVideoEntity? = null

    var episodeIndex = -1

    var currentIndex = -1

    var duration = -1

    var unlockStatus = -1

    var unlockAmount = -1

    //金币余额
    var coinBalance = 0L

    //优惠券余额
    var couponBalance = 0L

    var isAutoBuy = -1

    var unlockSort = -1

    var episodePath = ""

    var autoFavorite = -1

    var nextEpisode = -1

    /**
     * Never read from JSON; it only arrives by direct assignment or through the parcel.
     */
    var firstEnterPlay = -1

    /**
     * Resume position. It is filled from the nested video only when that video's last played
     * episode is this one, and is otherwise 0.
     */
    var lastPlayDuration = 0

    var isEject: Boolean = false

    var isPraise: Boolean = false

    //解锁剧集赠送的金币
    var rewardCoin = -1

    var meldeLor: MeldeLorInfo? = null

    // 浮窗信息
    var floatWindow: FloatWindowInfo? = null

    // 1 when the episode has been taken down and can no longer be played
    var removeStatus = 0

    constructor(parcel: Parcel) : this() {
        // Nested objects come first and the scalars after them, mirroring writeToParcel; each
        // nested read returns null when null was written.
        video = ParcelableCompat.readParcelable(parcel, EpisodeVideoEntity::class.java as Class<EpisodeVideoEntity?>)
        meldeLor = ParcelableCompat.readParcelable(parcel, MeldeLorInfo::class.java as Class<MeldeLorInfo?>)
        floatWindow = ParcelableCompat.readParcelable(parcel, FloatWindowInfo::class.java as Class<FloatWindowInfo?>)
        episodeIndex = parcel.readInt()
        currentIndex = parcel.readInt()
        duration = parcel.readInt()
        unlockStatus = parcel.readInt()
        unlockAmount = parcel.readInt()
        coinBalance = parcel.readLong()
        couponBalance = parcel.readLong()
        isAutoBuy = parcel.readInt()
        unlockSort = parcel.readInt()
        episodePath = parcel.readString() ?: ""
        autoFavorite = parcel.readInt()
        nextEpisode = parcel.readInt()
        firstEnterPlay = parcel.readInt()
        lastPlayDuration = parcel.readInt()
        isEject = parcel.readByte() != 0.toByte()
        isPraise = parcel.readByte() != 0.toByte()
        rewardCoin = parcel.readInt()
        removeStatus = parcel.readInt()
    }

    /**
     * Copies the shared references of video, meldeLor and floatWindow rather than duplicating them,
     * and leaves firstEnterPlay unchanged.
     */
    fun copyFrom(newData: EpisodeDetailEntity) {
        // removeStatus is not copied either, so the target keeps its own value for it.
        video = newData.video
        episodeIndex = newData.episodeIndex
        currentIndex = newData.currentIndex
        duration = newData.duration
        unlockStatus = newData.unlockStatus
        unlockAmount = newData.unlockAmount
        coinBalance = newData.coinBalance
        couponBalance = newData.couponBalance
        isAutoBuy = newData.isAutoBuy
        unlockSort = newData.unlockSort
        episodePath = newData.episodePath

        autoFavorite = newData.autoFavorite
        nextEpisode = newData.nextEpisode
        lastPlayDuration = newData.lastPlayDuration
        isEject = newData.isEject
        isPraise = newData.isPraise
        rewardCoin = newData.rewardCoin
        meldeLor = newData.meldeLor
        floatWindow = newData.floatWindow
    }

    constructor(response: JSONObject?) : this() {
        response?.apply {
            // has() only checks that the key exists, so video is built whenever the key is
            // present.
            if (has("video")) {
                video = EpisodeVideoEntity(optJSONObject("video"))
            }
            val floatJson = optJSONObject("floatWindow")
            // floatWindow is built only when the value is a JSON object; otherwise it stays null.
            if (floatJson != null) {
                floatWindow = FloatWindowInfo(floatJson)
            }
            episodeIndex = optInt("episodesIdx")
            currentIndex = optInt("currIndex")
            duration = optInt("duration")
            // The server key isUnlock holds a number, which is stored as it is in unlockStatus.
            unlockStatus = optInt("isUnlock")
            unlockAmount = optInt("unlockAmount")
            coinBalance = optLong("coinBalance")
            couponBalance = optLong("couponBalance")
            isAutoBuy = optInt("isAutoBuy")
            unlockSort = optInt("isUnlockSort")
            episodePath = optString("episodesPath")
            autoFavorite = optInt("isAutoFavorite")
            nextEpisode = optInt("isNextEpisode")
            // Must run after video and episodeIndex are set above. Example:
            // video.lastPlayEpisodeIdx 4 and episodesIdx 4 copy the video's lastPlayDuration,
            // while episodesIdx 5 leaves 0. A null video gives null, which never equals an Int, so
            // the branch is skipped.
            if (video?.lastPlayEpisodeIdx == episodeIndex) {
                lastPlayDuration = video?.lastPlayDuration ?: 0
            }
            // optBoolean returns false for a missing key.
            isEject = optBoolean("isEject")
            isPraise = optBoolean("isPraise")
            rewardCoin = optInt("rewardCoin")
            removeStatus = optInt("removeStatus")
            if (has("meldeLor")) {
                meldeLor = MeldeLorInfo(optJSONObject("meldeLor"))
            }
        }
    }

    /**
     * meldeLor, floatWindow, isEject, isPraise and rewardCoin are not included in this text.
     */
    override fun toString(): String {
        return "EpisodeDetailEntity(video=$video, episodesIdx=$episodeIndex, currIndex=$currentIndex, duration=$duration, isUnlock=$unlockStatus, unlockAmount=$unlockAmount, coinBalance=$coinBalance, couponBalance=$couponBalance, isAutoBuy=$isAutoBuy, isUnlockSort=$unlockSort, episodesPath='$episodePath', isAutoFavorite=$autoFavorite, isNextEpisode=$nextEpisode, lastPlayDuration=$lastPlayDuration, isFirstEnterPlayActivity=$firstEnterPlay)"
    }

    /**
     * The field order here is the wire format that the parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(video, flags)
        parcel.writeParcelable(meldeLor, flags)
        parcel.writeParcelable(floatWindow, flags)
        parcel.writeInt(episodeIndex)
        parcel.writeInt(currentIndex)
        parcel.writeInt(duration)
        parcel.writeInt(unlockStatus)
        parcel.writeInt(unlockAmount)
        parcel.writeLong(coinBalance)
        parcel.writeLong(couponBalance)
        parcel.writeInt(isAutoBuy)
        parcel.writeInt(unlockSort)
        parcel.writeString(episodePath)
        parcel.writeInt(autoFavorite)
        parcel.writeInt(nextEpisode)
        parcel.writeInt(firstEnterPlay)
        parcel.writeInt(lastPlayDuration)
        parcel.writeByte(if (isEject) 1 else 0)
        parcel.writeByte(if (isPraise) 1 else 0)
        parcel.writeInt(rewardCoin)
        parcel.writeInt(removeStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances, as EpisodeListEntity does for its
     * episode list.
     */
    companion object CREATOR : Parcelable.Creator<EpisodeDetailEntity> {
        override fun createFromParcel(parcel: Parcel): EpisodeDetailEntity {
            return EpisodeDetailEntity(parcel)
        }

        override fun newArray(size: Int): Array<EpisodeDetailEntity?> {
            return arrayOfNulls(size)
        }
    }
}
