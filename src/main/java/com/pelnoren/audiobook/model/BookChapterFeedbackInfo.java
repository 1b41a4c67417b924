/*
 * Feedback option for a chapter, built from a JSON object and passed as a Parcelable: an id,
 * display name, selected state, status, prompt text and a describeRequired int.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BookChapterFeedbackInfo implements Parcelable {

    public int feedbackId;

    public String feedbackName;

    public boolean selected;

    public int status;

    public String prompt;

    public int describeRequired;

    public int getDescribeRequired() {
        return describeRequired;
    }

    public String getFeedbackName() {
        return feedbackName;
    }

    public int getFeedbackId() {
        return feedbackId;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getPrompt() {
        return prompt;
    }

    /**
     * Name and prompt go through LanguageHelper.convertText once, at parse time; the other fields
     * are taken as they are. A null object leaves the ints 0, selected false and the strings null.
     * Missing keys give 0, false and empty strings before conversion.
     */
    public BookChapterFeedbackInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.feedbackId = jsonObject.optInt("id");
            this.feedbackName = LanguageHelper.getInstance().convertText(jsonObject.optString("name"));
            this.selected = jsonObject.optBoolean("selected");
            this.status = jsonObject.optInt("status");
            this.prompt = LanguageHelper.getInstance().convertText(jsonObject.optString("prompt"));
            this.describeRequired = jsonObject.optInt("describeRequired");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.feedbackId);
        dest.writeString(this.feedbackName);
        // The boolean travels as a byte, 1 for true and 0 for false, and the Parcel constructor
        // treats any non-zero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeString(this.prompt);
        dest.writeInt(this.describeRequired);
    }

    /**
     * Reads the fields in write order and does not convert text again, since the parcel already
     * holds the converted strings.
     */
    public BookChapterFeedbackInfo(Parcel in) {
        this.feedbackId = in.readInt();
        this.feedbackName = in.readString();
        this.selected = in.readByte() != 0;
        this.status = in.readInt();
        this.prompt = in.readString();
        this.describeRequired = in.readInt();
    }

    public static final Creator<BookChapterFeedbackInfo> CREATOR = new Creator<BookChapterFeedbackInfo>() {
        @Override
        public BookChapterFeedbackInfo createFromParcel(Parcel source) {
            return new BookChapterFeedbackInfo(source);
        }

        @Override
        public BookChapterFeedbackInfo[] newArray(int size) {
            return new BookChapterFeedbackInfo[size];
        }
    };
}
