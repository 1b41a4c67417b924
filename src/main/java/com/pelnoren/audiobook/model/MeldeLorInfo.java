/*
 * Describes a gift-bag offer: display flag, image, texts, prices, product id, countdown values and
 * two extra texts. It is filled from JSON through updateFromJson, which also stamps channelId from
 * TextFormatter. It can also be rebuilt from a Parcel, which keeps the stored channelId. The
 * countdown getters pick the first positive of several time fields and fall back to expireTime. As
 * a CheckableItem it counts as checked when it has a product id, and clone gives shallow copies.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.TextFormatter;

import org.json.JSONObject;

import app.user.CheckableItem;

public class MeldeLorInfo implements CheckableItem, Parcelable, Cloneable {

    /**
     * The currency channel that PayInfo.getCurrency reads: TextFormatter.getLanguageIndex, set on
     * each JSON update, not taken from the JSON itself.
     */
    public int channelId;

    /**
     * Read from the JSON key "isShow".
     */
    public boolean show;
    public String image;
    public String timerText;
    public long expireTime;
    public String contentText;
    public int giftPrice;
    public String giftPriceText;
    //礼包原价
    public String originPrice;
    public String originPriceText;
    public String btnText;
    public String explainText;
    public String titleText;
    public String productId;
    public int meldeLorId;
    //折扣
    public String discountText;
    public int originCoin;

    /**
     * Both are 0 when their keys are absent, which makes the countdown getters skip them.
     */
    public long countdownTime;
    public long floatWindowCountdownTime;

    /**
     * Not set from JSON, so they keep their values across updateFromJson; both are parceled.
     */
    public String extraTextOne;
    public String extraTextTwo;

    /**
     * This overwrites every JSON-backed field and sets channelId from the current language each
     * call; the extra texts are left untouched.
     */
    public void updateFromJson(JSONObject obj){
        this.meldeLorId = obj.optInt("meldeLorId");
        this.show = obj.optBoolean("isShow");
        this.image = obj.optString("image");
        this.expireTime = obj.optLong("expireTime");
        this.countdownTime = obj.optLong("countdownTime");
        this.floatWindowCountdownTime = obj.optLong("floatWindowCountdownTime");
        this.giftPrice = obj.optInt("giftPrice");
        this.productId = obj.optString("productId");
        this.timerText = obj.optString("timerText");
        this.contentText = obj.optString("contentText");
        this.giftPriceText = obj.optString("giftPriceText");
        this.originPrice = obj.optString("originPrice");
        this.originPriceText = obj.optString ("originPriceText");
        this.btnText = obj.optString("btnText");
        this.explainText = obj.optString("explainText");
        // Only titleText passes through LanguageHelper's convertText; the other strings are stored
        // as received.
        this.titleText = LanguageHelper.getInstance().convertText(obj.optString("titleText"));
        this.discountText = obj.optString("discountText");
        this.originCoin = obj.optInt("originCoin");
        // Assigned on every call, so re-parsing after a language change records the new index.
        this.channelId = TextFormatter.getLanguageIndex();
    }

    /**
     * A null obj skips updateFromJson, leaving channelId and the numbers at 0 and the strings
     * null.
     */
    public MeldeLorInfo(JSONObject obj) {
        if (obj != null) {
            updateFromJson(obj);
        }
    }

    public boolean isShow() {
        return show;
    }

    public void setExtraTextOne(String extraTextOne) {
        this.extraTextOne = extraTextOne;
    }

    public void setExtraTextTwo(String extraTextTwo) {
        this.extraTextTwo = extraTextTwo;
    }

    /**
     * optString gives an empty string for a missing "productId", so such an offer is not checked.
     * Any non-empty id makes it checked.
     */
    @Override public boolean isChecked() {
        return !TextUtils.isEmpty(productId);
    }

    /**
     * Makes a shallow copy. Every field is a primitive or an immutable String, so the copy shares
     * no mutable state. The class implements Cloneable, so the AssertionError branch is not
     * expected to run.
     */
    @Override public MeldeLorInfo clone() {
        try {
            return (MeldeLorInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    public String getBtnText() {
        return btnText;
    }

    public String getContentText() {
        return contentText;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Returns the first positive of countdownTime, then floatWindowCountdownTime, else expireTime.
     * Example: 0, 30 and 100 give 30; 0, 0 and 100 give 100. The long result is boxed into a Long.
     */
    public Long getDisplayCountdown(){
        if (countdownTime > 0) {
            return countdownTime;
        }
        if (floatWindowCountdownTime > 0) {
            return floatWindowCountdownTime;
        }
        return expireTime;
    }

    public String getDiscountText() {
        return discountText;
    }

    /**
     * Returns the raw expireTime, boxed, with no fallback.
     */
    public Long getExpireTime() {
        return expireTime;
    }

    public String getExplainText() {
        return explainText;
    }

    /**
     * Same fallback without countdownTime: float 0 and expire 100 give 100, while 45 and 100 give
     * 45.
     */
    public Long getFloatWindowCountdown(){
        if (floatWindowCountdownTime > 0) {
            return floatWindowCountdownTime;
        }
        return expireTime;
    }

    public int getMeldeLorId() {
        return meldeLorId;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public String getGiftPriceText() {
        return giftPriceText;
    }

    public String getImage() {
        return image;
    }

    public int getOriginCoin() {
        return originCoin;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getExtraTextOne() {
        return extraTextOne;
    }

    public String getExtraTextTwo() {
        return extraTextTwo;
    }

    public String getProductId() {
        return productId;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes 21 fields in a fixed order, and the Parcel constructor must read the same sequence. A
     * new field needs a matching write and read at the same position.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channelId);
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
        dest.writeString(this.image);
        dest.writeString(this.timerText);
        dest.writeLong(this.expireTime);
        dest.writeString(this.contentText);
        dest.writeInt(this.giftPrice);
        dest.writeString(this.giftPriceText);
        dest.writeString(this.originPrice);
        dest.writeString(this.originPriceText);
        dest.writeString(this.btnText);
        dest.writeString(this.explainText);
        dest.writeString(this.titleText);
        dest.writeString(this.productId);
        dest.writeInt(this.meldeLorId);
        dest.writeString(this.discountText);
        dest.writeInt(this.originCoin);
        dest.writeLong(this.countdownTime);
        dest.writeLong(this.floatWindowCountdownTime);
        dest.writeString(this.extraTextOne);
        dest.writeString(this.extraTextTwo);
    }

    public String getTimerText() {
        return timerText;
    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * This keeps channelId from the Parcel instead of reading the current language.
     */
    public MeldeLorInfo(Parcel in) {
        this.channelId = in.readInt();
        this.show = in.readByte() != 0;
        this.image = in.readString();
        this.timerText = in.readString();
        this.expireTime = in.readLong();
        this.contentText = in.readString();
        this.giftPrice = in.readInt();
        this.giftPriceText = in.readString();
        this.originPrice = in.readString();
        this.originPriceText = in.readString();
        this.btnText = in.readString();
        this.explainText = in.readString();
        this.titleText = in.readString();
        this.productId = in.readString();
        this.meldeLorId = in.readInt();
        this.discountText = in.readString();
        this.originCoin = in.readInt();
        this.countdownTime = in.readLong();
        this.floatWindowCountdownTime = in.readLong();
        this.extraTextOne = in.readString();
        this.extraTextTwo = in.readString();
    }

    public static final Creator<MeldeLorInfo> CREATOR = new Creator<MeldeLorInfo>() {
        @Override public MeldeLorInfo createFromParcel(Parcel source) {
            return new MeldeLorInfo(source);
        }

        @Override public MeldeLorInfo[] newArray(int size) {
            return new MeldeLorInfo[size];
        }
    };

    // The gift bag's title names its home page section.
    public String getName() {
        return titleText;
    }
}
