package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back the headed block ParcelData writes: field 2 is the code, field 3 the names, and
 * unknown fields are skipped.
 */
public final class ParcelCreator implements Parcelable.Creator<ParcelData> {
    @Override
    public ParcelData createFromParcel(Parcel in) {
        int end = SafeParcelReader.validateObjectHeader(in);
        int code = 0;
        String[] names = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            int field = SafeParcelReader.getFieldId(header);
            if (field == 2) {
                code = SafeParcelReader.readInt(in, header);
            } else if (field == 3) {
                names = SafeParcelReader.createStringArray(in, header);
            } else {
                SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new ParcelData(code, names);
    }

    @Override
    public ParcelData[] newArray(int size) {
        return new ParcelData[size];
    }
}
