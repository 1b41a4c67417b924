/*
 * Extends the payment option parsed by PayInfo with a first amount, a message, a type and a free
 * coin count. It keeps JSON parsing and Parcel round trips in step with the parent class.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VipOption extends PayInfo {
    public long firstAmount;//价格
    public String msg;//提示语
    public int type;
    public int freeCoin;

    /**
     * The parent reads its own fields from json first. json must not be null here, because this
     * body calls its methods directly.
     */
    public VipOption(int payWay, JSONObject json) {
        super(payWay, json);
        this.firstAmount = json.optLong("firstAmount");
        this.msg = LanguageHelper.getInstance().convertText(json.optString("msg"));
        this.type = json.optInt("type");
        this.freeCoin = json.optInt("freeCoin");
    }

    public static final Parcelable.Creator<VipOption> CREATOR = new Parcelable.Creator<VipOption>() {
        @Override
        public VipOption createFromParcel(Parcel source) {
            return new VipOption(source);
        }

        @Override
        public VipOption[] newArray(int size) {
            return new VipOption[size];
        }
    };

    public long getFirstAmount() {
        return firstAmount;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public int getFreeCoin() {
        return freeCoin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.firstAmount);
        dest.writeString(this.msg);
        dest.writeInt(this.type);
        dest.writeInt(this.freeCoin);
    }

    public VipOption(Parcel in) {
        super(in);
        this.firstAmount = in.readLong();
        this.msg = in.readString();
        this.type = in.readInt();
        this.freeCoin = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
