/*
 * Describes a beacon region and carries it across a Parcel. writeToParcel and CREATOR must use the
 * same field order: identifier, UUID as a string, then major and minor as boxed values that may be
 * null.
 */
package beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * A beacon region: identifier plus proximity UUID, with optional major and minor (null matches
 * any). Sent to the beacon service inside a Message bundle, hence Parcelable.
 */
public final class BeaconRegion implements Parcelable {

    /**
     * Region name; may be null, since it is written with writeString.
     */
    public final String identifier;
    public final UUID proximityUUID;
    public final Integer major;
    public final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
        // A null UUID is written as a null string and read back as null.
        out.writeString(proximityUUID == null ? null : proximityUUID.toString());
        // writeValue records null as well as an Integer, so an unset major survives the round
        // trip.
        out.writeValue(major);
        out.writeValue(minor);
    }

    public static final Parcelable.Creator<BeaconRegion> CREATOR = new Parcelable.Creator<BeaconRegion>() {
        @Override
        public BeaconRegion createFromParcel(Parcel in) {
            String identifier = in.readString();
            String uuid = in.readString();
            // Reads must follow the exact order in which writeToParcel wrote the fields.
            Integer major = (Integer) in.readValue(Integer.class.getClassLoader());
            Integer minor = (Integer) in.readValue(Integer.class.getClassLoader());
            // UUID.fromString throws IllegalArgumentException if the text is not a valid UUID.
            return new BeaconRegion(identifier, uuid == null ? null : UUID.fromString(uuid), major, minor);
        }

        @Override
        public BeaconRegion[] newArray(int size) {
            return new BeaconRegion[size];
        }
    };

    @Override
    public String toString() {
        // Null fields show as "null"; for example, a region with no major and minor prints
        // major=null, minor=null.
        return "Region{identifier=" + identifier + ", proximityUUID=" + proximityUUID
                + ", major=" + major + ", minor=" + minor + "}";
    }
}
