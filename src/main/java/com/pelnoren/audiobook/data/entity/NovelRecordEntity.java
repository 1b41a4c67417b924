/*
 * Parcelable reading record that adds a NovelInfo to the fields of SimpleNovelRecordEntity. Its
 * own CREATOR rebuilds the subclass, so unparceling keeps novelInfo.
 */
package com.pelnoren.audiobook.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.audiobook.model.NovelInfo;

public class NovelRecordEntity extends SimpleNovelRecordEntity{

    public static final Creator<NovelRecordEntity> CREATOR = new Creator<NovelRecordEntity>() {
        @Override
        public NovelRecordEntity createFromParcel(Parcel source) {
            return new NovelRecordEntity(source);
        }

        @Override
        public NovelRecordEntity[] newArray(int size) {
            return new NovelRecordEntity[size];
        }
    };

    public NovelInfo novelInfo;

    /**
     * Reads the parent fields first and novelInfo last, the same order writeToParcel writes them;
     * swapping either side would misread the stream.
     */
    public NovelRecordEntity(Parcel source) {
        super(source);
        novelInfo = source.readParcelable(NovelInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(novelInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
