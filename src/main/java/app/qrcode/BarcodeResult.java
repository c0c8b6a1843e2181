package app.qrcode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned code as BarcodeActivity returns it under the "Barcode" extra: the ML Kit format and
 * value type (Barcode.FORMAT_* and Barcode.TYPE_*), the raw text and the display text.
 */
public class BarcodeResult implements Parcelable {
    public int format;
    public int valueType;
    public String text;
    public String displayValue;

    public BarcodeResult(int format, String text, String displayValue) {
        this.format = format;
        this.text = text;
        this.displayValue = displayValue;
    }

    public BarcodeResult(Parcel in) {
        format = in.readInt();
        valueType = in.readInt();
        text = in.readString();
        displayValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format);
        dest.writeInt(valueType);
        dest.writeString(text);
        dest.writeString(displayValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BarcodeResult> CREATOR = new Creator<BarcodeResult>() {
        @Override
        public BarcodeResult createFromParcel(Parcel in) {
            return new BarcodeResult(in);
        }

        @Override
        public BarcodeResult[] newArray(int size) {
            return new BarcodeResult[size];
        }
    };
}
