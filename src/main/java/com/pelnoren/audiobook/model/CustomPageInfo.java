/*
 * Describes a custom page with an id and a display name, parsed from JSON and passed between
 * components as a Parcelable. Its two fields are written and read in the same order.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class CustomPageInfo implements Parcelable {

    public int pageId;
    public String name;

    /**
     * The name passes through LanguageHelper's convertText. A null obj leaves pageId at 0 and name
     * null.
     */
    public CustomPageInfo(JSONObject obj) {
        if (obj != null) {
            this.pageId = obj.optInt("id");
            this.name = LanguageHelper.getInstance().convertText(obj.optString("name"));
        }
    }

    public int getPageId() {
        return pageId;
    }

    public String getName() {
        return name;
    }

    /**
     * Two pages are equal when both pageId and name match. TextUtils.equals treats two null names
     * as equal, so instances built from a null JSON object equal each other.
     */
    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof CustomPageInfo)) return false;
        CustomPageInfo temp = (CustomPageInfo) obj;
        return temp.pageId == pageId && TextUtils.equals(temp.getName(), name);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageId);
        dest.writeString(this.name);
    }

    public CustomPageInfo(Parcel in) {
        this.pageId = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<CustomPageInfo> CREATOR = new Creator<CustomPageInfo>() {
        @Override public CustomPageInfo createFromParcel(Parcel source) {
            return new CustomPageInfo(source);
        }

        @Override public CustomPageInfo[] newArray(int size) {
            return new CustomPageInfo[size];
        }
    };
}
