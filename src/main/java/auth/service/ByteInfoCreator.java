/*
 * Rebuilds a zzaz from a SafeParcel. Field headers are read until the end position taken from the
 * object header: field 1 is an int version, field 2 a string and field 3 a byte array. Unknown ids
 * are skipped so newer writers stay readable. Fields missing from the parcel stay 0 or null, and
 * the last copy of a repeated id wins.
 */
package auth.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.auth.zzaz;

public final class ByteInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String key = null;
        byte[] value = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    key = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    value = SafeParcelReader.createByteArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Fails if reading did not stop exactly on the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaz(versionCode, key, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzaz[size];
    }
}
