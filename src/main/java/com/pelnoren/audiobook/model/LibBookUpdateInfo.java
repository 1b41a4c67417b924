/*
 * Parcelable holder for a book's update status: novel id, update time and latest chapter index. It
 * can be built only from a Parcel, so its fields are set by unparceling or by direct assignment to
 * the public fields.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LibBookUpdateInfo implements Parcelable{

    public int novelId;

    public long updateTime;

    public int latestChapterIdx;

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order int, long, int must match the Parcel constructor.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.novelId);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.latestChapterIdx);
    }

    public LibBookUpdateInfo(Parcel in) {
        this.novelId = in.readInt();
        this.updateTime = in.readLong();
        this.latestChapterIdx = in.readInt();
    }

    public static final Creator<LibBookUpdateInfo> CREATOR = new Creator<LibBookUpdateInfo>() {
        @Override public LibBookUpdateInfo createFromParcel(Parcel source) {
            return new LibBookUpdateInfo(source);
        }

        @Override public LibBookUpdateInfo[] newArray(int size) {
            return new LibBookUpdateInfo[size];
        }
    };
}
