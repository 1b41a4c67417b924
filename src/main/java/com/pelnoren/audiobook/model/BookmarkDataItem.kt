/*
 * Represents a saved bookmark in a novel (chapter, start offset, excerpt text, creation time),
 * read from JSON and moved between components as a Parcelable. The JSON path fills only the server
 * fields. bookmarkType, selected, words and isPrivate keep their defaults on that path and only
 * travel through the parcel.
 */
package com.pelnoren.audiobook.model

import android.os.Parcel
import android.os.Parcelable
import app.language.LanguageHelper
import org.json.JSONObject

class BookmarkDataItem() : Parcelable {

    //region 字段属性 Json返回
    var bookmarkId = 0

    var novelId = 0

    var chapterIdx = 0

    var startPosition = 0

    var text = ""

    var createTime = 0L

    /**
     * Not set from JSON; it is written to and read from the parcel, so a selection state is
     * carried along with the item.
     */
    var selected = false
    
    var bookmarkType = -1

    var words = ""

    var isPrivate: Boolean = false
    //endregion 字段属性 Json返回


    constructor(parcel: Parcel) : this() {
        // Reads in write order, which differs from the declaration order: bookmarkType comes
        // before selected. Each boolean travels as one byte, 1 or 0.
        bookmarkId = parcel.readInt()
        novelId = parcel.readInt()
        chapterIdx = parcel.readInt()
        startPosition = parcel.readInt()
        text = parcel.readString() ?: ""
        createTime = parcel.readLong()
        bookmarkType = parcel.readInt()
        selected = parcel.readByte() != 0.toByte()
        words = parcel.readString() ?: ""
        isPrivate = parcel.readByte() != 0.toByte()
    }

    constructor(response: JSONObject?) : this() {
        response?.apply {
            bookmarkId = optInt("bookmarkId")
            novelId = optInt("novelID")
            chapterIdx = optInt("chapterIdx")
            // The server key for the start offset is "start".
            startPosition = optInt("start")
            // The excerpt comes from the "words" key but is stored in text after LanguageHelper
            // conversion; the words property itself stays empty on this path.
            text = LanguageHelper.getInstance().convertText(optString("words"))
            createTime = optLong("createTime")
        }

    }

    //region override functions
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookmarkId)
        parcel.writeInt(novelId)
        parcel.writeInt(chapterIdx)
        parcel.writeInt(startPosition)
        parcel.writeString(text)
        parcel.writeLong(createTime)
        parcel.writeInt(bookmarkType)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(words)
        parcel.writeByte(if (isPrivate) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookmarkDataItem> {

        override fun createFromParcel(parcel: Parcel): BookmarkDataItem {
            return BookmarkDataItem(parcel)
        }

        override fun newArray(size: Int): Array<BookmarkDataItem?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
