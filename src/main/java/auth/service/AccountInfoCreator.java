/*
 * Rebuilds a zzax from a SafeParcel. The object header gives the position where the object ends,
 * and field headers are read up to that point: field 1 as an int and field 2 as a string. Unknown
 * field ids are skipped. A field absent from the parcel keeps its default of 0 or null, and a
 * repeated id keeps the last value read.
 */
package auth.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.auth.zzax;

public final class AccountInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        String accountName = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    accountName = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzax(versionCode, accountName);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzax[size];
    }
}
