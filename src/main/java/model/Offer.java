/*
 * Builds a store offer from its JSON object and parcels it field by field, including the owning
 * Store as a nested Parcelable. store is not read from JSON, so it stays null until a caller
 * assigns it.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A showcase or menu item of a store ({"oferta": {...}} of /lojas/<id>/ofertas.json). Image paths
 * are relative to base_url; fotos holds the gallery photos.
 */
public class Offer implements Parcelable {
    public int id;
    public String name;
    public String description;
    /** Null when the offer has no price. */
    public Double price;
    public String imageUrl;
    public String thumbnailUrl;
    public ArrayList<String> fotos = new ArrayList<String>();
    public Store store;

    public Offer(JSONObject json) {
        id = json.optInt("id");
        name = Store.str(json, "nome");
        description = Store.str(json, "descricao");
        // Boxed so that a missing or null preco gives null rather than 0, e.g. {"preco": 12.5}
        // gives 12.5 and {} gives null.
        price = json.isNull("preco") ? null : json.optDouble("preco");
        imageUrl = Store.str(json, "imagem");
        thumbnailUrl = Store.str(json, "miniatura");
        JSONArray array = json.optJSONArray("fotos");
        // The array != null test in the loop condition leaves the list empty when fotos is
        // missing.
        for (int i = 0; array != null && i < array.length(); i++) {
            fotos.add(array.optString(i));
        }
    }

    public Offer(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        // readValue and writeValue keep a null price, which a plain double could not carry.
        price = (Double) in.readValue(Double.class.getClassLoader());
        imageUrl = in.readString();
        thumbnailUrl = in.readString();
        // Replaces the initialised list with the one read from the parcel.
        fotos = in.createStringArrayList();
        // Store's class loader lets the nested Parcelable be found; a null store is written and
        // read back as null.
        store = in.readParcelable(Store.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeValue(price);
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
        dest.writeStringList(fotos);
        dest.writeParcelable(store, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
