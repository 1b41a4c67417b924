/*
 * Banner entry parsed from a JSON object, carrying an id, an image URL and a link URL, and passed
 * between components as a Parcelable.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BannerListInfo implements Parcelable {


    public static final Creator<BannerListInfo> CREATOR = new Creator<BannerListInfo>() {
        @Override
        public BannerListInfo createFromParcel(Parcel source) {
            return new BannerListInfo(source);
        }

        @Override
        public BannerListInfo[] newArray(int size) {
            return new BannerListInfo[size];
        }
    };

    public int bannerId;

    public String imageUrl;

    public String linkUrl;

    public int  position = 0;

    /**
     * A null object leaves bannerId 0 and both URLs null. For a non-null object, missing keys give
     * 0 and empty strings through optInt and optString.
     */
    public BannerListInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.bannerId = jsonObject.optInt("id");

            this.imageUrl = jsonObject.optString("image");

            this.linkUrl = jsonObject.optString("link");
        }
    }

    public int getBannerId() {
        return bannerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * position is not written, so an unparceled banner always has position 0, whatever the sender
     * set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bannerId);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
    }

    public BannerListInfo(Parcel in) {
        bannerId = in.readInt();
        imageUrl = in.readString();
        linkUrl = in.readString();
    }
}
