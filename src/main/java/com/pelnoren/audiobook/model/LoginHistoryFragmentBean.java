/*
 * Holds one login history record: its time, login type, user id and password string. The record is
 * read from JSON and carried as a Parcelable.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LoginHistoryFragmentBean  implements Parcelable {

    /**
     * time is an int read with optInt, so a missing key gives 0.
     */
    public int time;
    public int loginType;
    public int userId;
    public String password;

    /**
     * A null obj leaves the ints at 0 and password null; a missing password key gives an empty
     * string.
     */
    public LoginHistoryFragmentBean(JSONObject obj) {
        if (obj != null){
            this.time = obj.optInt("time");
            this.loginType = obj.optInt("loginType");
            this.userId = obj.optInt("userId");
            this.password = obj.optString("password");
        }
    }

    public int getLoginType() {
        return loginType;
    }

    public String getPassword() {
        return password;
    }

    public int getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The password string goes into the Parcel as is, last, after the three ints. The Parcel
     * constructor reads them in this order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.time);
        dest.writeInt(this.loginType);
        dest.writeInt(this.userId);
        dest.writeString(this.password);
    }

    public LoginHistoryFragmentBean(Parcel in) {
        this.time = in.readInt();
        this.loginType = in.readInt();
        this.userId = in.readInt();
        this.password = in.readString();
    }

    public static final Creator<LoginHistoryFragmentBean> CREATOR = new Creator<LoginHistoryFragmentBean>() {
        @Override public LoginHistoryFragmentBean createFromParcel(Parcel source) {
            return new LoginHistoryFragmentBean(source);
        }

        @Override public LoginHistoryFragmentBean[] newArray(int size) {
            return new LoginHistoryFragmentBean[size];
        }
    };
}
