/*
 * Holds one entry of a floating window: an id, a type, an icon and a link read from a JSON object.
 * The same four fields are parceled, written and read in identical order.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FloatWindowInfoList implements Parcelable {

    public int itemId;
    public int type;
    public String icon;
    public String link;

    /**
     * A null obj, as optJSONObject gives for a non-object array element, leaves zeros and null
     * strings. Missing keys give 0 or an empty string.
     */
    public FloatWindowInfoList(JSONObject obj) {
        if (obj != null) {
            this.itemId = obj.optInt("id");
            this.type = obj.optInt("type");
            this.icon = obj.optString("icon");
            this.link = obj.optString("link");
        }
    }

    public String getIcon() {
        return icon;
    }

    public int getItemId() {
        return itemId;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Reordering these writes needs the same change in the Parcel constructor, or fields will be
     * read into the wrong slots.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemId);
        dest.writeInt(this.type);
        dest.writeString(this.icon);
        dest.writeString(this.link);
    }

    public FloatWindowInfoList(Parcel in) {
        this.itemId = in.readInt();
        this.type = in.readInt();
        this.icon = in.readString();
        this.link = in.readString();
    }

    public static final Creator<FloatWindowInfoList> CREATOR = new Creator<FloatWindowInfoList>() {
        @Override public FloatWindowInfoList createFromParcel(Parcel source) {
            return new FloatWindowInfoList(source);
        }

        @Override public FloatWindowInfoList[] newArray(int size) {
            return new FloatWindowInfoList[size];
        }
    };
}
