/*
 * Holds the full record of one book, built from a server JSON object or rebuilt from a Parcel, and
 * extends SimpleNovelInfo, whose fields are read and written first. The JSON constructor fills
 * most fields and keeps the whole source in rawJson. It passes introduce, classifyName, the tags
 * and firstChapterTitle through LanguageHelper.convertText. It leaves fields such as createTime,
 * lastReadTime, readStatus and unlockFlag at their defaults; these reach the object through
 * setters or a Parcel. The boolean accessors count their integer flags as true only when the value
 * is exactly 1. writeToParcel and the Parcel constructor must keep one shared field order.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NovelInfo extends SimpleNovelInfo {
    public String picture;
    public String introduce;
    public String author;
    public int published;
    public long chapterUpTime;
    public int chapterCount;
    public String tagText;
    /**
     * Raw list of converted tag strings. parseTags replaces it on every call, and writeStringList
     * carries it across a Parcel.
     */
    public ArrayList tags;
    public String tagJson;
    public int boughtChapterNum;
    public int lastChapterIdx;
    public String lastChapterName;
    public int favorite;// 1收藏
    public String lastUpChapterName;
    public int lastUpChapterIdx;

    public int favoriteCount;

    public int showLyric;

    public String sharePicture;
    public String anchorName;
    public String anchorPicture;
    public String anchorIntroduce;

    public int finish;//是否完结 1-完结
    public int classifyId;
    public String classifyName;
    /**
     * The complete source JSON, copied by the JSON constructor before any field is read.
     */
    public String rawJson;
    /**
     * From JSON this is never null: a missing relatedNovel key yields a SimpleNovelInfo with
     * novelId 0 and a null name. The no-argument constructor leaves it null.
     */
    public SimpleNovelInfo relatedNovel;


    public long createTime;//书籍创建时间
    public int chapterStatus;
    public long lastReadTime;//最后阅读的章节上次阅读时间
    public long lastUpdateTime;

    public int readStatus;
    public int bookStatus;
    public String firstChapter;//第一章内容
    public String firstChapterTitle;// 第一章标题---支持多语言
    public String firstChapterBody;


    public int publishWords;
    public int unlockFlag;

    /**
     * Read with optDouble, so a response without readingProgress leaves NaN here rather than 0.
     */
    public double readingProgress;
    public long favoriteCreateTime;

    public boolean enteredPaidChapter = true;// 进入付费章节  默认进入
    public boolean broughtPaidChapter = true;// 购买过付费章节  默认购买
    public int lastMark;
    public int markStatus;
    public int heatValue;
    public int favoriteNum;
    public int readingNum;
    public int subscribeNum;
    public long maxCreateTime;


    public int getFinish() {
        return this.finish;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    /** New chapters since the book was last read; reading it sets this back to 0. */
    public int updateCount;

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public void setLastMark(int lastMark) {
        this.lastMark = lastMark;
    }

    public int getPublishedStatus(){
        return this.published;
    }
    public int getLastChapterIdx(){
        return lastChapterIdx;
    }
    public String getLastChapterName(){
        return lastChapterName;
    }
    /**
     * Returns the same field as getLastChapterName.
     */
    public String getLastChapterTitle(){
        return lastChapterName;
    }
    public void setChapterStatus(int chapterStatus) {
        this.chapterStatus = chapterStatus;
    }
    public int getReadStatus(){
        return readStatus;
    }
    public int getBookStatus(){
        return bookStatus;
    }
    public void setLastUpChapterIdx(int lastUpChapterIdx){
        this.lastUpChapterIdx = lastUpChapterIdx;
    }
    public int getLastMark(){
        return lastMark;
    }
    public void setLastUpChapterName(String lastUpChapterName){
        this.lastUpChapterName = lastUpChapterName;
    }
    public int getChapterStatus(){
        return chapterStatus;
    }
    public int getLastUpChapterIdx(){
        return lastUpChapterIdx;
    }

    public void setMaxCreateTime(long maxCreateTime) {
        this.maxCreateTime = maxCreateTime;
    }

    public String getLastUpChapterName(){
        return lastUpChapterName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getMarkStatus() {
        return markStatus;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getMaxCreateTime() {
        return maxCreateTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getPicture() {
        return picture;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Stored as 1 or 0 so it round-trips with isUnlocked, which tests for exactly 1.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlockFlag = unlocked ? 1 : 0;
    }

    public int getPublishWords() {
        return publishWords;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getReadingNum() {
        return readingNum;
    }

    public double getReadingProgress() {
        return readingProgress;
    }

    public int getSubscribeNum() {
        return subscribeNum;
    }

    public ArrayList getTags() {
        return tags;
    }

    public String getTagJson() {
        return tagJson;
    }

    public boolean isBroughtPaidChapter() {
        return broughtPaidChapter;
    }

    public boolean isEnteredPaidChapter() {
        return enteredPaidChapter;
    }

    /**
     * Only exactly 1 counts, so a server value of 2 reads as false; setFavorite stores 1 or 0.
     */
    public boolean isFavorite() {
        return favorite ==1;
    }

    public boolean isFinish() {
        return finish==1;
    }
    public boolean isPublished(){return published==1;}
    public String getAuthor() {
        return author;
    }

    public boolean isUnlocked() {
        return unlockFlag==1;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public long getChapterUpTime() {
        return chapterUpTime;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    /**
     * Starts a fresh empty list on every call, so a null array leaves tags empty and tagJson
     * unchanged. For ["a","b"] it stores that text in tagJson and adds two entries, each passed
     * through convertText.
     */
    public void parseTags(JSONArray tagsJSON){
        tags = new ArrayList<>();
        if(tagsJSON != null){
            tagJson = tagsJSON.toString();
            if(tagsJSON.length()>0){
                for(int i=0;i<tagsJSON.length();i++){
                    tags.add(LanguageHelper.getInstance().convertText(tagsJSON.optString(i)));
                }
            }
        }
    }

    public void setChapterUpTime(long chapterUpTime) {
        this.chapterUpTime = chapterUpTime;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFirstChapterBody(String firstChapterBody) {
        this.firstChapterBody = firstChapterBody;
    }

    public long getFavoriteCreateTime() {
        return favoriteCreateTime;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public String getFirstChapter() {
        return firstChapter;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public String getFirstChapterBody() {
        return firstChapterBody;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public String getFirstChapterTitle() {
        return firstChapterTitle;
    }

    public void setLastChapterIdx(int lastChapterIdx){
        this.lastChapterIdx = lastChapterIdx;
    }
    public int getHeatValue() {
        return heatValue;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }
    public String getIntroduce() {
        return introduce;
    }

    /**
     * Writes the parent's fields first, then each field here in the exact order the Parcel
     * constructor reads them. A new field must go at the same position in both. updateCount is not
     * written, so a parcelled copy has it at 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.picture);
        dest.writeString(this.introduce);
        dest.writeString(this.author);
        dest.writeInt(this.published);
        dest.writeLong(this.chapterUpTime);
        dest.writeInt(this.chapterCount);
        dest.writeString(this.tagText);
        dest.writeStringList(this.tags);
        dest.writeString(this.tagJson);
        dest.writeInt(this.boughtChapterNum);
        dest.writeInt(this.lastChapterIdx);
        dest.writeString(this.lastChapterName);
        dest.writeInt(this.favorite);
        dest.writeString(this.lastUpChapterName);
        dest.writeInt(this.lastUpChapterIdx);
        dest.writeInt(this.showLyric);
        dest.writeString(this.sharePicture);
        dest.writeString(this.anchorName);
        dest.writeString(this.anchorPicture);
        dest.writeString(this.anchorIntroduce);
        dest.writeInt(this.finish);
        dest.writeInt(this.classifyId);
        dest.writeString(this.classifyName);
        dest.writeString(this.rawJson);
        // writeParcelable records the class name along with the data, so a null relatedNovel
        // round-trips as null.
        dest.writeParcelable(this.relatedNovel, flags);
        dest.writeLong(this.createTime);
        dest.writeInt(this.chapterStatus);
        dest.writeLong(this.lastReadTime);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.readStatus);
        dest.writeInt(this.bookStatus);
        dest.writeInt(this.favoriteCount);
        dest.writeString(this.firstChapter);
        dest.writeString(this.firstChapterTitle);
        dest.writeString(this.firstChapterBody);
        dest.writeInt(this.publishWords);
        dest.writeInt(this.unlockFlag);
        dest.writeDouble(this.readingProgress);
        dest.writeLong(this.favoriteCreateTime);
        // Each boolean goes as one byte, 1 for true, and is read back as true when non-zero.
        dest.writeByte(this.enteredPaidChapter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.broughtPaidChapter ? (byte) 1 : (byte) 0);
        dest.writeInt(this.lastMark);
        dest.writeInt(this.markStatus);
        dest.writeInt(this.heatValue);
        dest.writeInt(this.favoriteNum);
        dest.writeInt(this.readingNum);
        dest.writeInt(this.subscribeNum);
        dest.writeLong(this.maxCreateTime);
    }

    /**
     * Leaves every field at its default; enteredPaidChapter and broughtPaidChapter start as true.
     */
    public NovelInfo() {
    }

    /**
     * SimpleNovelInfo reads id, name, cover, explain, type and playCount first. On a null object
     * both constructors return early and leave defaults.
     */
    public NovelInfo(JSONObject obj) {
        super(obj);
        if (obj == null) return;
        this.rawJson = obj.toString();
        this.picture = obj.optString("picture");
        this.introduce = LanguageHelper.getInstance().convertText(obj.optString("introduce"));
        this.author = obj.optString("author");
        // The JSON keys isPublished, isFinish, classifyID and tag feed the fields published,
        // finish, classifyId and tags.
        this.published = obj.optInt("isPublished");
        this.chapterUpTime = obj.optLong("chapterUpTime");
        this.chapterCount = obj.optInt("chapterCount");
        this.parseTags(obj.optJSONArray("tag"));
        this.boughtChapterNum = obj.optInt("boughtChapterNum");
        this.lastChapterIdx = obj.optInt("lastChapterIdx");
        this.lastChapterName = obj.optString("lastChapterName");
        this.favorite = obj.optInt("favorite");
        this.lastUpChapterName = obj.optString("lastUpChapterName");
        this.lastUpChapterIdx = obj.optInt("lastUpChapterIdx");
        this.showLyric = obj.optInt("showLyric");
        this.sharePicture = obj.optString("sharePicture");
        this.anchorName = obj.optString("anchorName");
        this.anchorPicture = obj.optString("anchorPicture");
        this.anchorIntroduce = obj.optString("anchorIntroduce");
        this.finish = obj.optInt("isFinish");
        this.classifyId = obj.optInt("classifyID");
        this.classifyName = LanguageHelper.getInstance().convertText(obj.optString("classifyName"));
        this.relatedNovel = new SimpleNovelInfo(obj.optJSONObject("relatedNovel"));
        this.favoriteCount = obj.optInt("favoriteCount");
        this.firstChapter = obj.optString("firstChapter");
        this.firstChapterTitle = LanguageHelper.getInstance().convertText(obj.optString("firstChapterTitle"));
        // When firstChapterInfo holds an object, its content and title replace the values just
        // read from firstChapter and firstChapterTitle. A non-object value leaves them as they
        // were read.
        if (obj.has("firstChapterInfo")) {
            JSONObject firstChapterInfo = obj.optJSONObject("firstChapterInfo");
            if (firstChapterInfo != null) {
                this.firstChapter = firstChapterInfo.optString("content");
                this.firstChapterTitle = LanguageHelper.getInstance().convertText(firstChapterInfo.optString("title"));
            }
        }
        this.publishWords = obj.optInt("publishWords");
        this.readingProgress = obj.optDouble("readingProgress");
        this.favoriteCreateTime = obj.optLong("favoriteCreateTime");
        // Set only when the key exists, so an absent key keeps the default true. A present value
        // that cannot be read as a boolean gives false.
        if (obj.has("isEnteredPaidChapter")) {
            this.enteredPaidChapter = obj.optBoolean("isEnteredPaidChapter");
        }
        if (obj.has("isBroughtPaidChapter")) {
            this.broughtPaidChapter = obj.optBoolean("isBroughtPaidChapter");
        }
        this.lastMark = obj.optInt("lastMark");
        this.markStatus = obj.optInt("markStatus");
        this.heatValue = obj.optInt("heatValue");
        this.favoriteNum = obj.optInt("favoriteNum");
        this.readingNum = obj.optInt("readingNum");
        this.subscribeNum = obj.optInt("subscribeNum");
        this.maxCreateTime = obj.optLong("maxCreateTime");
    }

    /**
     * Must read in writeToParcel's order, after the parent's fields; any mismatch shifts every
     * later value.
     */
    public NovelInfo(Parcel in) {
        super(in);
        this.picture = in.readString();
        this.introduce = in.readString();
        this.author = in.readString();
        this.published = in.readInt();
        this.chapterUpTime = in.readLong();
        this.chapterCount = in.readInt();
        this.tagText = in.readString();
        // createStringArrayList pairs with writeStringList, so a null tags list comes back null.
        this.tags = in.createStringArrayList();
        this.tagJson = in.readString();
        this.boughtChapterNum = in.readInt();
        this.lastChapterIdx = in.readInt();
        this.lastChapterName = in.readString();
        this.favorite = in.readInt();
        this.lastUpChapterName = in.readString();
        this.lastUpChapterIdx = in.readInt();
        this.showLyric = in.readInt();
        this.sharePicture = in.readString();
        this.anchorName = in.readString();
        this.anchorPicture = in.readString();
        this.anchorIntroduce = in.readString();
        this.finish = in.readInt();
        this.classifyId = in.readInt();
        this.classifyName = in.readString();
        this.rawJson = in.readString();
        this.relatedNovel = in.readParcelable(SimpleNovelInfo.class.getClassLoader());
        this.createTime = in.readLong();
        this.chapterStatus = in.readInt();
        this.lastReadTime = in.readLong();
        this.lastUpdateTime = in.readLong();
        this.readStatus = in.readInt();
        this.bookStatus = in.readInt();
        this.favoriteCount = in.readInt();
        this.firstChapter = in.readString();
        this.firstChapterTitle = in.readString();
        this.firstChapterBody = in.readString();
        this.publishWords = in.readInt();
        this.unlockFlag = in.readInt();
        this.readingProgress = in.readDouble();
        this.favoriteCreateTime = in.readLong();
        this.enteredPaidChapter = in.readByte() != 0;
        this.broughtPaidChapter = in.readByte() != 0;
        this.lastMark = in.readInt();
        this.markStatus = in.readInt();
        this.heatValue = in.readInt();
        this.favoriteNum = in.readInt();
        this.readingNum = in.readInt();
        this.subscribeNum = in.readInt();
        this.maxCreateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * A parcel written from a NovelInfo names this class, so readParcelable finds this CREATOR and
     * rebuilds the full record rather than only the parent's six fields.
     */
    public static final Creator<NovelInfo> CREATOR = new Creator<NovelInfo>() {
        @Override
        public NovelInfo createFromParcel(Parcel source) {
            return new NovelInfo(source);
        }

        @Override
        public NovelInfo[] newArray(int size) {
            return new NovelInfo[size];
        }
    };

    // The list rows' names for the fields above.
    public String getCategory() {
        return classifyName;
    }

    public int getReadCount() {
        return readingNum;
    }

    /**
     * True exactly when favorite is 1.
     */
    public boolean isInShelf() {
        return isFavorite();
    }

    public String getIntroduction() {
        return introduce;
    }
}
