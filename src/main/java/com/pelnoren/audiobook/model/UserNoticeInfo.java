/*
 * Holds one notice's time, release time, title and text. It is filled either from a JSON object or
 * from a Parcel. Title and text pass through the language helper's text conversion when read from
 * JSON, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class UserNoticeInfo implements Parcelable, Serializable {

    public String time;
    public int releaseTime;
    public String title;
    public String content;

    /**
     * A null json leaves every field at its default, which is null for the strings and 0 for
     * releaseTime. Missing keys give optString's empty string and optInt's 0.
     */
    public UserNoticeInfo(JSONObject json) {
        if (json != null) {
            this.time = json.optString("time");
            this.releaseTime = json.optInt("releaseTime");
            this.title = LanguageHelper.getInstance().convertText(json.optString("title"));
            this.content = LanguageHelper.getInstance().convertText(json.optString("content"));
        }
    }

    public String getContent() {
        return content;
    }

    public int getReleaseTime() {
        return releaseTime;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeInt(this.releaseTime);
        dest.writeString(this.title);
        dest.writeString(this.content);
    }

    public UserNoticeInfo(Parcel in) {
        this.time = in.readString();
        this.releaseTime = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<UserNoticeInfo> CREATOR = new Parcelable.Creator<UserNoticeInfo>() {
        @Override
        public UserNoticeInfo createFromParcel(Parcel source) {
            return new UserNoticeInfo(source);
        }

        @Override
        public UserNoticeInfo[] newArray(int size) {
            return new UserNoticeInfo[size];
        }
    };
}
