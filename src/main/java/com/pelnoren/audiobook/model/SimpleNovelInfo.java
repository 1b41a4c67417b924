/*
 * Holds the basic fields of a book (id, name, cover, description, type and play count), built from
 * JSON or a Parcel, and serves as the parent of NovelInfo. Name and description pass through
 * LanguageHelper.convertText both in the JSON constructor and in their setters. The Parcel form
 * stores them as they already are. Type goes through IconResolver.normalizeState when read from
 * JSON.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.user.IconResolver;

public class SimpleNovelInfo implements Parcelable {
    public int novelId;// 书籍id
    public String name;// 书籍名称
    public String cover;// 书籍封面
    public String explain;// 书籍说明  简介
    public int type;// 书籍类型
    public int playCount;// 播放次数

    public String getCover() {
        return cover;
    }

    public String getExplain() {
        return explain;
    }

    public String getName() {
        return name;
    }

    public int getNovelId() {
        return novelId;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getType() {
        return type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setExplain(String explain) {
        this.explain = LanguageHelper.getInstance().convertText(explain);
    }

    public void setName(String name) {
        this.name = LanguageHelper.getInstance().convertText(name);
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * NovelInfo calls this first and appends its own fields, so these six must stay first and in
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.novelId);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeString(this.explain);
        dest.writeInt(this.type);
        dest.writeInt(this.playCount);
    }
    public SimpleNovelInfo(){}
    public SimpleNovelInfo(JSONObject obj){
        // A null object leaves every field at 0 or null. NovelInfo relies on this when it builds
        // relatedNovel from an absent key.
        if(obj==null) return;
        this.novelId = obj.optInt("novelID");
        this.name = LanguageHelper.getInstance().convertText(obj.optString("name"));
        this.cover = obj.optString("cover");
        this.explain = LanguageHelper.getInstance().convertText(obj.optString("explain",""));
        this.type = IconResolver.normalizeState(obj.optInt("type"));
        this.playCount = obj.optInt("playCount");
    }

    /**
     * Reads the strings back as written, without another convertText pass.
     */
    public SimpleNovelInfo(Parcel in) {
        this.novelId = in.readInt();
        this.name = in.readString();
        this.cover = in.readString();
        this.explain = in.readString();
        this.type = in.readInt();
        this.playCount = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleNovelInfo> CREATOR = new Creator<SimpleNovelInfo>() {
        @Override
        public SimpleNovelInfo createFromParcel(Parcel source) {
            return new SimpleNovelInfo(source);
        }

        @Override
        public SimpleNovelInfo[] newArray(int size) {
            return new SimpleNovelInfo[size];
        }
    };
}
