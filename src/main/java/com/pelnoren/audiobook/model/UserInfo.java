/*
 * Holds the account's balances, purchase settings, VIP state and feature switches, built from a
 * server JSON object or carried between components as a Parcel. The JSON constructor also reads
 * nested floatWindow, mqttConfig and meldeLor objects. It reads an extend object whose
 * enableInviteUser flag and hidePages list become booleans. The Parcel form carries a subset:
 * vipExpiry, vipType and mqttConfig are not written, so a copy rebuilt from a Parcel has them at 0
 * or null.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.user.BrokerConfig;

public class UserInfo implements Parcelable {
    public long coin;
    public long coupon;
    public int autoBuy;
    public int videoAutoBuy;
    public int autoMessage;
    public int novelId;
    public String language;

    public int risk;
    public int preferenceType;/*用户偏好设置*/
    public int chapterIdx;
    public String boughtVipType;
    public String discount;
    public String vipProd;
    public boolean vipOutdated;
    public FloatWindowInfo floatWindow;
    public long vipExpiry;/*vip到期时间*/
    public int vipType;
    public boolean enableInviteUser;

    public boolean isHideVideoHome() {
        return hideVideoHome;
    }

    /**
     * Set only by the JSON constructor when extend.hidePages lists "videoHome", or restored from a
     * Parcel.
     */
    public boolean hideVideoHome = false;
    public BrokerConfig mqttConfig;

    /**
     * Stays null unless the JSON holds a meldeLor object.
     */
    public MeldeLorInfo meldeLor = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in exactly this order. Here preferenceType, risk and
        // language come after floatWindow, unlike the field declarations.
        dest.writeLong(this.coin);
        dest.writeLong(this.coupon);
        dest.writeInt(this.autoBuy);
        dest.writeInt(this.videoAutoBuy);
        dest.writeInt(this.autoMessage);
        dest.writeInt(this.novelId);
        dest.writeInt(this.chapterIdx);
        dest.writeString(this.boughtVipType);
        dest.writeString(this.discount);
        dest.writeString(this.vipProd);
        dest.writeByte(this.vipOutdated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableInviteUser ? (byte) 1 : (byte) 0);
        // A null floatWindow or meldeLor is written as null and read back as null.
        dest.writeParcelable(this.floatWindow, flags);
        dest.writeInt(this.preferenceType);
        dest.writeInt(this.risk);
        dest.writeString(this.language);
        dest.writeByte(this.hideVideoHome ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.meldeLor, flags);
    }

    /**
     * Mirrors writeToParcel step for step; fields absent from the parcel keep their Java defaults.
     */
    public UserInfo(Parcel in) {
        this.coin = in.readLong();
        this.coupon = in.readLong();
        this.autoBuy = in.readInt();
        this.videoAutoBuy = in.readInt();
        this.autoMessage = in.readInt();
        this.novelId = in.readInt();
        this.chapterIdx = in.readInt();
        this.boughtVipType = in.readString();
        this.discount = in.readString();
        this.vipProd = in.readString();
        this.vipOutdated = in.readByte() != 0;
        this.enableInviteUser = in.readByte() != 0;
        this.floatWindow = in.readParcelable(FloatWindowInfo.class.getClassLoader());
        this.preferenceType = in.readInt();
        this.risk = in.readInt();
        this.language = in.readString();
        this.hideVideoHome = in.readByte() != 0;
        this.meldeLor = in.readParcelable(MeldeLorInfo.class.getClassLoader());
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public UserInfo(JSONObject obj) {
        // A null object leaves every field at its default, with hideVideoHome false and meldeLor
        // null.
        if (obj != null) {
            this.coin = obj.optLong("coin");
            this.coupon = obj.optLong("coupon");
            this.autoBuy = obj.optInt("autoBuy");
            this.videoAutoBuy = obj.optInt("videoAutoBuy");
            this.autoMessage = obj.optInt("autoMessage");
            this.novelId = obj.optInt("novelID");
            this.preferenceType = obj.optInt("preferenceType");
            this.chapterIdx = obj.optInt("chapterIdx");
            this.vipExpiry = obj.optLong("vipExpiry");
            this.vipType = obj.optInt("vipType");
            this.risk = obj.optInt("risk");
            this.boughtVipType = obj.optString("boughtVIPType");
            this.discount = obj.optString("discount");
            this.vipProd = obj.optString("vipProd");
            this.vipOutdated = obj.optBoolean("vipOutdated");
            // has only checks that the key exists, so a floatWindow key holding a non-object
            // passes null to FloatWindowInfo. The mqttConfig check below behaves the same.
            if (obj.has("floatWindow")) {
                this.floatWindow = new FloatWindowInfo(obj.optJSONObject("floatWindow"));
            }
            if (obj.has("mqttConfig")) {
                this.mqttConfig = new BrokerConfig(obj.optJSONObject("mqttConfig"));
            }
            // meldeLor is checked by type instead, so a non-object value leaves the field null.
            JSONObject meldeLorObj = obj.optJSONObject("meldeLor");
            if (meldeLorObj != null) {
                this.meldeLor = new MeldeLorInfo(meldeLorObj);
            }
            JSONObject extend = obj.optJSONObject("extend");
            // Example: extend {"enableInviteUser":true,"hidePages":["home","videoHome"]} sets
            // enableInviteUser and, on the second entry, hideVideoHome. Entries are compared
            // exactly, so "VideoHome" does not match.
            if (extend != null) {
                enableInviteUser = extend.optBoolean("enableInviteUser");
                JSONArray hidePages = extend.optJSONArray("hidePages");
                if (hidePages != null && hidePages.length() > 0) {
                    for (int i = 0; i < hidePages.length(); i++) {
                        try {
                            if (TextUtils.equals(hidePages.getString(i), "videoHome")) {
                                hideVideoHome = true;
                            }
                        } catch (JSONException je) {
                            // A JSONException here escapes as an unchecked RuntimeException and
                            // ends construction.
                            throw new RuntimeException(je);
                        }
                    }
                }
            }
            // Read last, after extend; an absent key gives the empty string.
            language = obj.optString("language");
        }
    }


    public long getCoin() {
        return coin;
    }

    public long getCoupon() {
        return coupon;
    }

    public int getAutoBuy() {
        return autoBuy;
    }

    public int getVideoAutoBuy() {
        return videoAutoBuy;
    }

    public int getAutoMessage() {
        return autoMessage;
    }

    public int getPreferenceType() {
        return preferenceType;
    }

    public BrokerConfig getMqttConfig() {
        return mqttConfig;
    }

    public int getRisk() {
        return risk;
    }

    /**
     * Payment is closed for this account (the server flags it as a risk).
     */
    public boolean isClosed() {
        // Example: risk 0 or below returns false; risk 1 or 2 returns true.
        return risk > 0;
    }

    public String getBoughtVipType() {
        return boughtVipType;
    }

    public boolean isVipOutdated() {
        return vipOutdated;
    }


    public long getVipExpiry() {
        return vipExpiry;
    }

    public int getVipType() {
        return vipType;
    }

    public FloatWindowInfo getFloatWindow() {
        return floatWindow;
    }

    public String getDiscount() {
        return discount;
    }

    public String getVipProd() {
        return vipProd;
    }

    public String getLanguage() {
        return language;
    }

    public MeldeLorInfo getMeldeLor() {
        return meldeLor;
    }

    public boolean isInviteUserEnabled() {
        return enableInviteUser;
    }
}
