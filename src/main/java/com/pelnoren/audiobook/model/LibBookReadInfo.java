/*
 * Keeps a book's reading progress: its novel id, last read time and last chapter index. The data
 * is parsed from JSON and passed along as a Parcelable.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LibBookReadInfo implements Parcelable{

    public int novelId;

    public long lastReadTime;

    public int lastChapterIdx;

    /**
     * obj must not be null, because its methods are called with no check. Missing keys give 0, and
     * the JSON key names match the field names.
     */
    public LibBookReadInfo(JSONObject obj){
        this.novelId = obj.optInt("novelId");
        this.lastReadTime = obj.optLong("lastReadTime");
        this.lastChapterIdx = obj.optInt("lastChapterIdx");
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public int getLastChapterIdx() {
        return lastChapterIdx;
    }

    public int getNovelId() {
        return novelId;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes int, long, int, and the Parcel constructor reads the same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.novelId);
        dest.writeLong(this.lastReadTime);
        dest.writeInt(this.lastChapterIdx);
    }

    public LibBookReadInfo(Parcel in) {
        this.novelId = in.readInt();
        this.lastReadTime = in.readLong();
        this.lastChapterIdx = in.readInt();
    }

    public static final Creator<LibBookReadInfo> CREATOR = new Creator<LibBookReadInfo>() {
        @Override public LibBookReadInfo createFromParcel(Parcel source) {
            return new LibBookReadInfo(source);
        }

        @Override public LibBookReadInfo[] newArray(int size) {
            return new LibBookReadInfo[size];
        }
    };
}
