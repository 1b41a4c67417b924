/*
 * Rebuilds a zzbb from a SafeParcel by reading field headers up to the end position given by the
 * object header. Field 1 is an int, field 2 a string and field 3 a PendingIntent. Unrecognised ids
 * are skipped. Absent fields stay 0 or null, and a repeated id keeps the last value read.
 */
package auth.service;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.auth.zzbb;

public final class IntentInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String pkg = null;
        PendingIntent intent = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    pkg = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    // The nested PendingIntent is built by its own CREATOR from the bytes this
                    // field spans.
                    intent = (PendingIntent)SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzbb(versionCode, pkg, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbb[size];
    }
}
