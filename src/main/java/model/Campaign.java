/*
 * A coupon campaign read from JSON and carried in a Parcel. The Parcel constructor must read id
 * and then nome, the order in which writeToParcel writes them.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A coupon campaign ({"campanha": {"id", "nome"}}). */
public class Campaign implements Parcelable {
    public String id;
    public String nome;

    public Campaign(JSONObject json) {
        // optString gives an empty string rather than null when id or nome is missing.
        id = json.optString("id");
        nome = json.optString("nome");
    }

    public Campaign(Parcel in) {
        id = in.readString();
        nome = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(id);
        dest.writeString(nome);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };
}
