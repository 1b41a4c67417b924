/*
 * Records one transaction from a JSON object: its id, text, creation time, amount and two type
 * strings. It is carried between components as a Parcelable. Only text passes through
 * LanguageHelper's convertText; the other strings are stored as received.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GoldenConsumeInfo implements Parcelable {

    /**
     * Read from the key "transactionID" and parceled, though no getter exposes it.
     */
    public int transactionId;
    public String text;
    /**
     * createTime and amount are longs read with optLong, so missing keys give 0.
     */
    public long createTime;
    public long amount;
    public String consumeType;
    public String changeType;

    /**
     * A null obj leaves every field at its default.
     */
    public GoldenConsumeInfo(JSONObject obj) {
        if (obj != null) {
            this.transactionId = obj.optInt("transactionID");
            this.text = LanguageHelper.getInstance().convertText(obj.optString("text"));
            this.createTime = obj.optLong("createTime");
            this.amount = obj.optLong("amount");
            this.consumeType = obj.optString("consumeType");
            this.changeType = obj.optString("changeType");
        }
    }

    public long getAmount() {
        return amount;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getText() {
        return text;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Six fields are written in the order the Parcel constructor reads them, so both sides must
     * change together.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.transactionId);
        dest.writeString(this.text);
        dest.writeLong(this.createTime);
        dest.writeLong(this.amount);
        dest.writeString(this.consumeType);
        dest.writeString(this.changeType);
    }

    public GoldenConsumeInfo(Parcel in) {
        this.transactionId = in.readInt();
        this.text = in.readString();
        this.createTime = in.readLong();
        this.amount = in.readLong();
        this.consumeType = in.readString();
        this.changeType = in.readString();
    }

    public static final Creator<GoldenConsumeInfo> CREATOR = new Creator<GoldenConsumeInfo>() {
        @Override public GoldenConsumeInfo createFromParcel(Parcel source) {
            return new GoldenConsumeInfo(source);
        }

        @Override public GoldenConsumeInfo[] newArray(int size) {
            return new GoldenConsumeInfo[size];
        }
    };
}
