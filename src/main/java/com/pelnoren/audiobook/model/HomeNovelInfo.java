package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

/**
 * This extends NovelInfo; its own fields follow the parent's in the Parcel.
 */
public class HomeNovelInfo extends NovelInfo {

    public String description;

    public List tagList;

    public int rating;

    /**
     * getCover and setCover use this field instead of the parent's cover.
     */
    public String cover2;

    public boolean finished;

    public MeldeLorInfo meldeLor;

    public int chapterCount2;

    public List chapterList;

    public boolean vip;

    public List extraList;

    public int extraCount;

    public boolean subscribed;

    public List rankList;

    public int rankPosition;

    /**
     * The default status is 1 unless it is set or restored from a Parcel.
     */
    public int status = 1;

    public int payType;

    public int viewCount;

    public int sortOrder;

    public HomeNovelInfo() {}

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setRankList(List rankList) {
        this.rankList = rankList;
    }

    public void setRankPosition(int rankPosition) {
        this.rankPosition = rankPosition;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public List getTagList() {
        return tagList;
    }

    public int getRating() {
        return rating;
    }

    /**
     * This returns cover2, which is filled from the JSON "cover" key.
     */
    @Override
    public String getCover() {
        return cover2;
    }

    @Override
    public void setCover(String cover2) {
        this.cover2 = cover2;
    }

    public MeldeLorInfo getMeldeLor() {
        return meldeLor;
    }

    public int getChapterCount2() {
        return chapterCount2;
    }

    public List getChapterList() {
        return chapterList;
    }

    public List getExtraList() {
        return extraList;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public List getRankList() {
        return rankList;
    }

    public int getRankPosition() {
        return rankPosition;
    }

    public int getStatus() {
        return status;
    }

    public int getPayType() {
        return payType;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTagList(List tagList) {
        this.tagList = tagList;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setMeldeLor(MeldeLorInfo meldeLor) {
        this.meldeLor = meldeLor;
    }

    public void setChapterCount2(int chapterCount2) {
        this.chapterCount2 = chapterCount2;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setChapterList(List chapterList) {
        this.chapterList = chapterList;
    }

    public void setExtraList(List extraList) {
        this.extraList = extraList;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The parent writes first, so the Parcel constructor must call super(in) before reading these
     * fields in the same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.chapterCount2);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.cover2);
        dest.writeString(this.description);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.rating);
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeByte(this.vip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.payType);
        dest.writeInt(this.status);
        // meldeLor may be null; writeParcelable records that and readParcelable restores null.
        dest.writeParcelable(this.meldeLor, flags);
    }

    /**
     * Only cover and description are read here beyond what the parent parses; the other fields
     * keep their defaults.
     */
    public HomeNovelInfo(JSONObject obj) {
        super(obj);
        this.cover2 = obj.optString("cover");
        this.description = obj.optString("description");
    }

    public HomeNovelInfo(Parcel in) {
        super(in);
        this.chapterCount2 = in.readInt();
        this.sortOrder = in.readInt();
        this.cover2 = in.readString();
        this.description = in.readString();
        this.viewCount = in.readInt();
        this.rating = in.readInt();
        this.finished = in.readByte() != 0;
        this.vip = in.readByte() != 0;
        this.payType = in.readInt();
        this.status = in.readInt();
        // The MeldeLorInfo class loader lets the nested parcelable be found during unparceling.
        this.meldeLor = in.readParcelable(MeldeLorInfo.class.getClassLoader());
    }

    public static final Creator<HomeNovelInfo> CREATOR = new Creator<HomeNovelInfo>() {
        @Override public HomeNovelInfo createFromParcel(Parcel source) {
            return new HomeNovelInfo(source);
        }

        @Override public HomeNovelInfo[] newArray(int size) {
            return new HomeNovelInfo[size];
        }
    };

    // A section's recommendID is kept in novelId; the home page and its adapter call it the id.
    public int getId() {
        return novelId;
    }

    public int getSectionId() {
        return novelId;
    }

    // A row's form (its layout style) is kept in rating.
    public int getStyleType() {
        return rating;
    }

    // A rank section's firstClassify (which classify set and rank category) is kept in rankPosition.
    public int getCategory() {
        return rankPosition;
    }
}
