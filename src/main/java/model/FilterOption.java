/*
 * Holds one floor-plan filter entry, a point-of-interest type code plus a shown or hidden flag,
 * and carries both across Parcel boundaries.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One floor-plan filter: a point-of-interest type (PointOfInterest.TIPO_*) and whether its
 * markers are shown.
 */
public class FilterOption implements Parcelable {
    public int type;
    public boolean selected;

    public FilterOption(int type, boolean selected) {
        this.type = type;
        this.selected = selected;
    }

    /**
     * Reads in the order writeToParcel writes, type first and then selected, stored as 1 for true
     * and 0 for false; any other int reads as false.
     */
    public FilterOption(Parcel in) {
        type = in.readInt();
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterOption> CREATOR = new Creator<FilterOption>() {
        @Override
        public FilterOption createFromParcel(Parcel in) {
            return new FilterOption(in);
        }

        @Override
        public FilterOption[] newArray(int size) {
            return new FilterOption[size];
        }
    };
}
