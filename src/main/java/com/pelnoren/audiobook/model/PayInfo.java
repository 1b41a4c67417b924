/*
 * Holds one purchasable product for a payment channel, built from a JSON object plus a channel
 * number or rebuilt from a Parcel. Every field is final and set once by whichever constructor
 * runs. The Parcel form handles the WebPayExtendEntity fields before its own. isChecked treats a
 * product as selected when it has a product ID.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.pay.entity.WebPayExtendEntity;
import app.user.CheckableItem;

import org.json.JSONObject;

public class PayInfo extends WebPayExtendEntity implements Parcelable, CheckableItem {

    public final int channel;

    public final String productId;
    public final String name;
    public final long originalAmount;
    public final long amount;
    public final int subscribe;
    public final int coin;
    public final int addCoin;
    public final String addRatio;

    /**
     * Uses the parent's no-argument constructor, so no parent field comes from this JSON. Missing
     * keys give 0 or the empty string.
     */
    public PayInfo(int channel, JSONObject obj){
        this.channel = channel;
        this.productId = obj.optString("productID");
        this.name = obj.optString("name");
        this.originalAmount = obj.optLong("originalAmount");
        this.amount = obj.optLong("amount");
        this.subscribe = obj.optInt("isSubscribe");
        this.coin = obj.optInt("coin");
        this.addCoin = obj.optInt("addCoin");
        this.addRatio = obj.optString("addRatio");
    }

    public int getAddCoin() {
        return addCoin;
    }

    public String getAddRatio() {
        return addRatio;
    }

    public long getAmount() {
        return amount;
    }

    public int getCoin() {
        return coin;
    }

    public int getChannel() {
        return channel;
    }

    // maps a pay channel to its currency code
    public static String getCurrency(int channel){
        // Channels 1, 2, 4, 5 and 6 have their own codes; any other value, such as 0 or 3, falls
        // back to USD.
        switch (channel){
            case 1:
                return "CNY";
            case 2:
                return "TWD";
            case 4:
                return "PHP";
            case 5:
                return "KRW";
            case 6:
                return "VND";
            default:
                return "USD";
        }
    }

    public String getName() {
        return name;
    }

    public long getOriginalAmount() {
        return originalAmount;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public boolean isChecked() {
        // optString yields the empty string for a missing productID, so such a product reports as
        // unchecked.
        return !TextUtils.isEmpty(productId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields come first because the Parcel constructor reads them through super(in)
        // before its own; both sides must keep this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.channel);
        dest.writeString(this.productId);
        dest.writeString(this.name);
        dest.writeLong(this.originalAmount);
        dest.writeLong(this.amount);
        dest.writeInt(this.subscribe);
        dest.writeInt(this.coin);
        dest.writeInt(this.addCoin);
        dest.writeString(this.addRatio);
    }

    public PayInfo(Parcel in) {
        super(in);
        this.channel = in.readInt();
        this.productId = in.readString();
        this.name = in.readString();
        this.originalAmount = in.readLong();
        this.amount = in.readLong();
        this.subscribe = in.readInt();
        this.coin = in.readInt();
        this.addCoin = in.readInt();
        this.addRatio = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };
}
