/*
 * Carries an int code and a string array and writes them into an Android Parcel as one headed
 * block, with code as field 2 and names as field 3.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelData> CREATOR = new ParcelCreator();
    public int code;
    public String[] names;

    public ParcelData() {
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value returned here must reach finishHeader after all fields are written, so that
        // the block is closed.
        int flag = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 2, this.code);
        SafeParcelWriter.writeStringArray(dest, 3, this.names, false);
        SafeParcelWriter.finishObjectHeader(dest, flag);
    }

    public ParcelData(int code, String[] names) {
        this.code = code;
        this.names = names;
    }
}
