/*
 * Parses a floating-window configuration from JSON: a position, a close-button flag and a list of
 * entries. It carries that configuration as a Parcelable. Each entry is built by
 * FloatWindowInfoList, whose CREATOR also rebuilds the list when unparceling.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatWindowInfo implements Parcelable {

    public int position;

    public boolean closeButton;

    public List<FloatWindowInfoList> items;

    public FloatWindowInfo(JSONObject obj) {
        if (obj != null) {
            this.position = obj.optInt("position");
            this.closeButton = obj.optBoolean("closeBtn");
            this.items = parseList(obj.optJSONArray("list"));
        }
    }

    /**
     * Replaces items with a fresh list when the array has entries and returns it. A null or empty
     * array leaves items unchanged, which during construction means null. A null element yields an
     * entry with default fields.
     */
    public final List<FloatWindowInfoList> parseList(JSONArray array) {
        if (array != null && array.length() > 0) {
            items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(new FloatWindowInfoList(array.optJSONObject(i)));
            }
        }
        return items;
    }

    public List<FloatWindowInfoList> getItems() {
        return items;
    }

    public boolean isCloseButton() {
        return closeButton;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeByte(this.closeButton ? (byte) 1 : (byte) 0);
        // writeTypedList also handles a null list, and createTypedArrayList reads it back as null.
        dest.writeTypedList(this.items);
    }

    public FloatWindowInfo(Parcel in) {
        this.position = in.readInt();
        this.closeButton = in.readByte() != 0;
        this.items = in.createTypedArrayList(FloatWindowInfoList.CREATOR);
    }

    public static final Creator<FloatWindowInfo> CREATOR = new Creator<FloatWindowInfo>() {
        @Override public FloatWindowInfo createFromParcel(Parcel source) {
            return new FloatWindowInfo(source);
        }

        @Override public FloatWindowInfo[] newArray(int size) {
            return new FloatWindowInfo[size];
        }
    };
}
