/*
 * An immutable pair of strings carried between components as a Parcelable.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiLanguageString implements Parcelable {

    /**
     * Both fields are final and set only by the Parcel constructor, so an instance exists only
     * after unparceling.
     */
    public final String primaryText;
    public final String secondaryText;

    public MultiLanguageString(Parcel in) {
        primaryText = in.readString();
        secondaryText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes primaryText first, then secondaryText, the order the Parcel constructor reads
        // them.
        out.writeString(primaryText);
        out.writeString(secondaryText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultiLanguageString> CREATOR = new Creator<MultiLanguageString>() {
        @Override
        public MultiLanguageString createFromParcel(Parcel source) {
            return new MultiLanguageString(source);
        }

        @Override
        public MultiLanguageString[] newArray(int size) {
            return new MultiLanguageString[size];
        }
    };
}
