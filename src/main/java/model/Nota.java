/*
 * Builds a loyalty receipt record from its JSON object and parcels its five fields in a fixed
 * order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A receipt ("nota") sent for loyalty points: {"id", "data", "status", "imagem"?, "url_nfe"?}.
 * imagem is a path relative to base_url.
 */
public class Nota implements Parcelable {

    public int id;
    public String data;
    public String status;
    public String imagem;
    public String urlNfe;

    public Nota(JSONObject json) {
        id = json.optInt("id");
        // data and status fall back to "" when absent, while imagem and urlNfe stay null, so
        // callers can tell a receipt that has no image or NF-e link.
        data = json.optString("data", "");
        status = json.optString("status", "");
        imagem = json.isNull("imagem") ? null : json.optString("imagem");
        urlNfe = json.isNull("url_nfe") ? null : json.optString("url_nfe");
    }

    protected Nota(Parcel in) {
        // Reads in exactly the order writeToParcel writes; writeString and readString carry null,
        // so a null imagem or urlNfe survives the trip.
        id = in.readInt();
        data = in.readString();
        status = in.readString();
        imagem = in.readString();
        urlNfe = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(data);
        dest.writeString(status);
        dest.writeString(imagem);
        dest.writeString(urlNfe);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Nota> CREATOR = new Creator<Nota>() {
        @Override
        public Nota createFromParcel(Parcel in) {
            return new Nota(in);
        }

        @Override
        public Nota[] newArray(int size) {
            return new Nota[size];
        }
    };
}
