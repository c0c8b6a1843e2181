/*
 * Carries an int code and a string array and writes them into an Android Parcel as one headed
 * block, with code as field 2 and names as field 3.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcelable.ParcelBase;
import app.writer.ParcelWriter;

public final class ParcelData extends ParcelBase {
    public static final Parcelable.Creator<ParcelData> CREATOR = new ParcelCreator();
    public int code;
    public String[] names;

    public ParcelData() {
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The value returned here must reach finishHeader after all fields are written, so that
        // the block is closed.
        int flag = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeInt(dest, 2, this.code);
        ParcelWriter.writeStringArray(dest, 3, this.names);
        ParcelWriter.finishHeader(dest, flag);
    }

    public ParcelData(int code, String[] names) {
        this.code = code;
        this.names = names;
    }
}
