/*
 * Holds one classification entry built either from a server JSON object or from an id and a label.
 * It carries a UI selection flag and moves between Android components as a Parcelable. The JSON
 * constructor and the two-argument constructor fill different fields. writeToParcel and the Parcel
 * constructor must keep the same five-field order.
 */
package com.pelnoren.audiobook.model;

import app.language.LanguageHelper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mayday.readit.R;

import org.json.JSONObject;

public class ClassifyInfo implements Parcelable {

    public int classifyId;

    public String picture;

    public String name;

    public int category;

    /**
     * Selection state is set only through setSelected or by unparceling; no JSON key feeds it.
     */
    public boolean selected;

    /**
     * A null obj leaves every field at its default: zero ids, null strings and not selected. The
     * id comes from the key "classifyID", with that casing.
     */
    public ClassifyInfo(JSONObject obj) {
        if (obj != null) {
            this.category = obj.optInt("category");
            this.classifyId = obj.optInt("classifyID");
            this.picture = obj.optString("picture");
            this.name = LanguageHelper.getInstance().convertText(obj.optString("name"));
        }
    }

    /**
     * Builds the "all" entry with classifyId 0 and the localized label; category stays 0 and
     * picture is an empty string.
     */
    public static ClassifyInfo createAllFilter(Context context){
        return new ClassifyInfo(0, context.getString(R.string.classify_filter_all));
    }

    public int getCategory() {
        return category;
    }

    public int getClassifyId() {
        return classifyId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ClassifyInfo(int classifyId, String name){
        this.classifyId = classifyId;
        this.picture = "";
        this.name = name;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.category);
        dest.writeInt(this.classifyId);
        dest.writeString(this.picture);
        dest.writeString(this.name);
        // The boolean goes out as one byte, 1 or 0, and the Parcel constructor decodes it with a
        // non-zero test.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public ClassifyInfo(Parcel in) {
        this.category = in.readInt();
        this.classifyId = in.readInt();
        this.picture = in.readString();
        this.name = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Creator<ClassifyInfo> CREATOR = new Creator<ClassifyInfo>() {
        @Override public ClassifyInfo createFromParcel(Parcel source) {
            return new ClassifyInfo(source);
        }

        @Override public ClassifyInfo[] newArray(int size) {
            return new ClassifyInfo[size];
        }
    };
}
