/*
 * A coupon category read from JSON and carried in a Parcel as an int id followed by the name
 * string. Reading and writing must keep that same order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A coupon category ({"categoria": {"id", "nome"}}). */
public class Category implements Parcelable {
    public int id;
    public String nome;

    public Category(JSONObject json) {
        // optInt gives 0 when id is missing or not numeric.
        id = json.optInt("id");
        nome = json.optString("nome");
    }

    public Category(Parcel in) {
        id = in.readInt();
        nome = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor: readInt first, then readString.
        dest.writeInt(id);
        dest.writeString(nome);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
