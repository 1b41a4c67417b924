/*
 * Holds one emoticon's type, text and start and end positions, and writes it to a Parcel and reads
 * it back. The Parcel order is type ordinal, text, start, end. The Parcel constructor reads the
 * fields in that same order, so the two must change together.
 */
package com.pelnoren.audiobook.widget.richtext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表情：类型、文本及起止位置，包含所有类型的表情
 * 
 */
public class EmoticonBean implements Parcelable {
	public String text;
	public int start;
	public int end;
	
	public enum EmoticonType {
		Unknow, SMILY, EMOJI , YAN_WORD ,BACK_SAPCE;
		
		public static EmoticonType[] getAll() {
			return new EmoticonType[]{Unknow, SMILY, EMOJI ,YAN_WORD ,BACK_SAPCE};
		}
	};
	
	public EmoticonType type = EmoticonType.Unknow;
	
	/**
	 * When the stored ordinal is not below the enum's length, type keeps its default Unknow
	 * instead of failing.
	 */
	public EmoticonBean(Parcel p) {
		int typeIndex = p.readInt();
		EmoticonType[] types = EmoticonType.values();
		if (typeIndex < types.length)
			type = types[typeIndex];
		text = p.readString();
		start = p.readInt();
		end = p.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(type.ordinal());
		p.writeString(text);
		p.writeInt(start);
		p.writeInt(end);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Rebuilds beans through the Parcel constructor, and sizes arrays for Parcel lists.
	 */
	public static final Parcelable.Creator<EmoticonBean> CREATOR = new Parcelable.Creator() {
        @Override
		public EmoticonBean createFromParcel(Parcel in) {
            return new EmoticonBean(in);
        }

        @Override
		public EmoticonBean[] newArray(int size) {
            return new EmoticonBean[size];
        }
    };
}
