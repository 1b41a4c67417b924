/*
 * Parcelable holder for one search record (a type code, keyword, description and timestamp) with
 * plain getters and setters.
 */
package com.pelnoren.audiobook.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchRecordInfo implements Parcelable {

    /**
     * Reads int, string, string, long, the exact order writeToParcel writes them. Adding a field
     * means adding it at the same place in both methods.
     */
    public SearchRecordInfo(Parcel source) {
        type = source.readInt();
        keyword = source.readString();
        description = source.readString();
        timestamp = source.readLong();
    }

    public static final Creator<SearchRecordInfo> CREATOR = new Creator<SearchRecordInfo>() {
        @Override
        public SearchRecordInfo createFromParcel(Parcel source) {
            return new SearchRecordInfo(source);
        }

        @Override
        public SearchRecordInfo[] newArray(int size) {
            return new SearchRecordInfo[size];
        }
    };

    public int type;

    public String keyword;

    public String description;

    public long timestamp;

    /**
     * Leaves type and timestamp at 0 and keyword and description null until the setters fill them.
     */
    public SearchRecordInfo() {
    }

    public int getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(keyword);
        dest.writeString(description);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
