/*
 * Holds one invited-user record (user ID, success time and date) read from a JSON object and
 * carried between components as a Parcel.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserInviteFriendInfo implements Parcelable {

    /**
     * 邀请的用户ID
     */
    public int userId;/*邀请的用户uid*/


    public int successTime;/*成功时间*/
    public String date;


    public UserInviteFriendInfo(JSONObject obj) {
        // A null object leaves date null and both numbers 0; missing keys give the empty string or
        // 0.
        if (obj != null) {
            this.date = obj.optString("date");
            this.userId = obj.optInt("userId");
            this.successTime = obj.optInt("successTime");
        }
    }

    public String getDate() {
        return date;
    }

    public int getSuccessTime() {
        return successTime;
    }

    public int getUserId() {
        return userId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes date first, unlike the field declarations; the Parcel constructor reads in this
        // same order.
        dest.writeString(this.date);
        dest.writeInt(this.userId);
        dest.writeInt(this.successTime);
    }

    public UserInviteFriendInfo(Parcel in) {
        this.date = in.readString();
        this.userId = in.readInt();
        this.successTime = in.readInt();
    }

    public static final Parcelable.Creator<UserInviteFriendInfo> CREATOR = new Parcelable.Creator<UserInviteFriendInfo>() {
        @Override
        public UserInviteFriendInfo createFromParcel(Parcel source) {
            return new UserInviteFriendInfo(source);
        }

        @Override
        public UserInviteFriendInfo[] newArray(int size) {
            return new UserInviteFriendInfo[size];
        }
    };
}
