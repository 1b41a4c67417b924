/*
 * Parcelable reading-progress record for one novel: its id, last read time, chapter and page
 * position, progress, read status, sync flag and flag bits. setLastReadTime cuts overlong time
 * values down to 10 digits, while the Parcel constructor and direct field writes store the value
 * exactly as given.
 */
package com.pelnoren.audiobook.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleNovelRecordEntity implements Parcelable {



    /**
     * 对应的小说id
     */
    public int novelId;

    /**
     * 当前小说的最后操作时间（单位：秒）
     */
    public long lastReadTime;

    /**
     * 当前小说读到的章节索引
     */
    public int chapterIndex;

    /**
     * 章节名称
     */
    public String chapterTitle;

    /**
     * 当前小说读到的章节页数
     */
    public int pageIndex;

    /**
     * 阅读进度
     */
    public int progress;

    /**
     * 阅读状态
     */
    public int readStatus;

    /**
     * 同步标识
     */
    public int syncFlag;

    /**
     * 记录标志位
     */
    public int flags;

    public SimpleNovelRecordEntity() {
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getProgress() {
        return progress;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public int getNovelId() {
        return novelId;
    }

    public int getFlags() {
        return flags;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * A value whose decimal form is longer than 10 characters is cut to its first 10 characters,
     * so a 13-digit millisecond value such as 1234567890123 becomes 1234567890. A value of 10
     * characters or fewer, including 0, is kept as it is. If parsing the cut string throws, the
     * stored time is 0.
     */
    public void setLastReadTime(long lastReadTime) {
        String timestamp = String.valueOf(lastReadTime);
        if (timestamp.length() > 10){
            try {
                lastReadTime = Long.parseLong(timestamp.substring(0,10));
            }catch (Exception e){
                lastReadTime = 0;
            }
        }
        this.lastReadTime = lastReadTime;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(novelId);
        dest.writeLong(lastReadTime);
        dest.writeInt(chapterIndex);
        dest.writeString(chapterTitle);
        dest.writeInt(pageIndex);
        dest.writeInt(progress);
        dest.writeInt(readStatus);
        dest.writeInt(syncFlag);
        // this.flags is needed because the parameter named flags hides the field; the bare name
        // would write the parcel flags instead of the record's own.
        dest.writeInt(this.flags);
    }

    /**
     * Reads the nine fields in the order writeToParcel writes them. It bypasses setLastReadTime,
     * so the time is restored exactly as written.
     */
    public SimpleNovelRecordEntity(Parcel in) {
        novelId = in.readInt();
        lastReadTime = in.readLong();
        chapterIndex = in.readInt();
        chapterTitle = in.readString();
        pageIndex = in.readInt();
        progress = in.readInt();
        readStatus = in.readInt();
        syncFlag = in.readInt();
        flags = in.readInt();
    }

    /**
     * Used for SimpleNovelRecordEntity itself; NovelRecordEntity declares its own CREATOR for the
     * subclass.
     */
    public static final Creator<SimpleNovelRecordEntity> CREATOR = new Creator<SimpleNovelRecordEntity>() {
        @Override
        public SimpleNovelRecordEntity createFromParcel(Parcel source) {
            return new SimpleNovelRecordEntity(source);
        }

        @Override
        public SimpleNovelRecordEntity[] newArray(int size) {
            return new SimpleNovelRecordEntity[size];
        }
    };
}
