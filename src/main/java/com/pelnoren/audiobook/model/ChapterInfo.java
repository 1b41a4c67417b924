/*
 * Chapter model with audio URL, lyric, price and purchase flags. It is filled from a server JSON
 * object, from a Parcel, or left nearly empty with just an index and loading status as a
 * placeholder. The int flags published, abnormal and buy come from the JSON and are read through
 * isPublished, isNormal and isBought. content and languageType never come from the JSON and are
 * set afterwards through setters. The raw JSON text is kept in jsonInfo and travels with the
 * parcel.
 */
package com.pelnoren.audiobook.model;

import app.language.Language;
import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChapterInfo implements Parcelable {


    public int chapterIndex;

    public String name;

    public int duration;

    public int amount;

    public String audioUrl;

    public int published;

    public int abnormal;

    public int buy;

    public boolean currentChapter;

    public int playTime;

    public String lyric;

    public boolean preview;

    public String content;

    public Language languageType;

    public int nextChapterIdx;

    public int previousChapterIdx;

    /**
     * Raw text of the JSON object this chapter was parsed from; null for instances made by the
     * other constructors.
     */
    public String jsonInfo;

    /**
     * Set only through the index constructor, create or setLoadingStatus; the JSON constructor
     * leaves it 0.
     */
    public int loadingStatus;

    public long updateTime;

    public void setCurrentChapter(boolean currentChapter) {
        this.currentChapter = currentChapter;
    }

    public ChapterInfo() {
    }

    public ChapterInfo(int chapterIndex, int loadingStatus) {
        this.chapterIndex = chapterIndex;
        this.loadingStatus = loadingStatus;
    }

    /**
     * Same as the two-argument constructor; every other field keeps its default.
     */
    public static ChapterInfo create(int chapterIndex, int loadingStatus){
        return new ChapterInfo(chapterIndex, loadingStatus);
    }

    /**
     * The object must not be null, since its toString runs first. Missing keys give 0 and empty
     * strings through the opt calls, and only name goes through LanguageHelper.convertText.
     */
    public ChapterInfo(JSONObject jsonObject) {
        jsonInfo = jsonObject.toString();
        this.chapterIndex = jsonObject.optInt("chapterIdx");

        this.name = LanguageHelper.getInstance().convertText(jsonObject.optString("name"));

        this.duration = jsonObject.optInt("duration");

        this.amount = jsonObject.optInt("amount");

        this.audioUrl = jsonObject.optString("audio");

        this.published = jsonObject.optInt("isPublished");

        this.abnormal = jsonObject.optInt("isAbnormal");

        this.buy = jsonObject.optInt("isBuy");

        this.playTime = jsonObject.optInt("playTime");

        this.lyric = jsonObject.optString("lyric");

        this.nextChapterIdx = jsonObject.optInt("nextChapterIdx");

        this.previousChapterIdx = jsonObject.optInt("previousChapterIdx");

        this.updateTime = jsonObject.optLong("updateTime");

        // Preview is true whenever nextChapterIdx is 0 or negative, including when the key is
        // missing. For example, nextChapterIdx 5 gives false and 0 gives true.
        setPreview(nextChapterIdx <= 0);
    }

    public void setAbnormal(int abnormal) {
        this.abnormal = abnormal;
    }

    public void setBuy(int buy) {
        this.buy = buy;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public void setLanguageType(Language languageType) {
        this.languageType = languageType;
    }

    public int getAmount() {
        return amount;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public int getAbnormal() {
        return abnormal;
    }

    public int getPublished() {
        return published;
    }

    public int getLoadingStatus() {
        return loadingStatus;
    }

    public String getLyric() {
        return lyric;
    }

    public String getName() {
        return name;
    }

    public int getNextChapterIdx() {
        return nextChapterIdx;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getPreviousChapterIdx() {
        return previousChapterIdx;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Only 0 counts as normal; any other abnormal value, such as 1 or 2, makes the chapter
     * abnormal.
     */
    public boolean isNormal(){
        return abnormal == 0;
    }

    public boolean isPreview(){
        return preview;
    }

    /**
     * Only a value of exactly 1 counts as bought; 0, 2 or any other value reads as not bought.
     * isPublished follows the same rule.
     */
    public boolean isBought(){
        return buy == 1;
    }

    public boolean isPublished(){
        return published == 1;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public boolean isCurrentChapter() {
        return currentChapter;
    }

    public void setLoadingStatus(int loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    /**
     * Overrides the value the JSON constructor derived from nextChapterIdx.
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Converts the text through LanguageHelper just as the JSON constructor does, so names set
     * here match parsed ones. setLyric and setContent store their text unchanged.
     */
    public void setName(String name) {
        this.name = LanguageHelper.getInstance().convertText(name);
    }

    public void setNextChapterIdx(int nextChapterIdx) {
        this.nextChapterIdx = nextChapterIdx;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setPreviousChapterIdx(int previousChapterIdx) {
        this.previousChapterIdx = previousChapterIdx;
    }

    /**
     * Lists most fields but leaves out updateTime and preview; jsonInfo can make the string long.
     */
    @Override
    public String toString() {
        return "ChapterInfo{" +
                "chapterIdx=" + chapterIndex +
                ", name=" + name +
                ", duration=" + duration +
                ", amount=" + amount +
                ", audio='" + audioUrl + '\'' +
                ", isPublished=" + published +
                ", isAbnormal=" + abnormal +
                ", isBuy=" + buy +
                ", playTime=" + playTime +
                ", lyric='" + lyric + '\'' +
                ", content=" + content +
                ", languageType=" + languageType +
                ", nextChapterIdx=" + nextChapterIdx +
                ", previousChapterIdx=" + previousChapterIdx +
                ", jsonInfo='" + jsonInfo + '\'' +
                ", loadingStatus=" + loadingStatus +
                ", isCurrentChapter=" + currentChapter +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapterIndex);
        dest.writeString(this.name);
        dest.writeInt(this.duration);
        dest.writeInt(this.amount);
        dest.writeString(this.audioUrl);
        dest.writeInt(this.published);
        dest.writeInt(this.abnormal);
        dest.writeInt(this.buy);
        dest.writeInt(this.playTime);
        dest.writeString(this.lyric);
        dest.writeString(this.content);
        // Writes -1 for a null language, else its ordinal. The reader maps the ordinal back
        // through Language.values(), so both ends rely on the same enum order.
        dest.writeInt(this.languageType == null ? -1 : this.languageType.ordinal());
        dest.writeInt(this.nextChapterIdx);
        dest.writeInt(this.previousChapterIdx);
        dest.writeString(this.jsonInfo);
        dest.writeInt(this.loadingStatus);
        dest.writeLong(this.updateTime);
        dest.writeByte(this.preview ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the eighteen values in the order writeToParcel writes them, so a new field must go at
     * the same position on both sides. currentChapter is not written, so it always comes back
     * false.
     */
    public ChapterInfo(Parcel in) {
        this.chapterIndex = in.readInt();
        this.name = in.readString();
        this.duration = in.readInt();
        this.amount = in.readInt();
        this.audioUrl = in.readString();
        this.published = in.readInt();
        this.abnormal = in.readInt();
        this.buy = in.readInt();
        this.playTime = in.readInt();
        this.lyric = in.readString();
        this.content = in.readString();
        int tmpLanguageType = in.readInt();
        this.languageType = tmpLanguageType == -1 ? null : Language.values()[tmpLanguageType];
        this.nextChapterIdx = in.readInt();
        this.previousChapterIdx = in.readInt();
        this.jsonInfo = in.readString();
        this.loadingStatus = in.readInt();
        this.updateTime = in.readLong();
        this.preview = in.readByte() != 0;
    }

    public static final Creator<ChapterInfo> CREATOR = new Creator<ChapterInfo>() {
        @Override
        public ChapterInfo createFromParcel(Parcel source) {
            return new ChapterInfo(source);
        }

        @Override
        public ChapterInfo[] newArray(int size) {
            return new ChapterInfo[size];
        }
    };
}
