/*
 * Parses a mall store from JSON and moves it between components as a Parcelable. The str helper
 * turns a missing or JSON-null key into null, and the other model classes call it too. Floors
 * travel as JSON text: floorsJson serializes the list and setFloorsJson rebuilds it, and the
 * Parcel path uses both. equals and hashCode look only at id, so two Store objects with the same
 * id match in sets, maps and list searches even if every other field differs.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A mall store ({"loja": {...}} of /lojas.json and /lojas/<id>.json). The request classes fill
 * latitude, longitude, floorId, floorUrl and floors from the "pisos" list; the same fields are
 * kept in the local "lojas" table. Two stores are equal when their ids are.
 */
public class Store implements Parcelable {
    public int id;
    public String name;
    /** True for a food-court outlet (JSON "alimentacao"). */
    public boolean food;
    public String area;
    public String luc;
    public String categoria;
    public String address;
    /** Null for a store known only by id and name; set once the full record is loaded. */
    public String detalhes;
    public String logoPath;
    public String imagePath;
    /** True when the showcase of a food store is a menu. */
    public boolean cardapio;
    /**
     * optBoolean gives false for a missing key, so an absent flag reads as false.
     */
    public boolean hasShowcase, hasPromotion, hasCoupon;
    public Promotion promotion;
    public boolean favorite;
    public float distancia;
    public float latitude, longitude;
    public int floorId;
    public String floorUrl;
    public ArrayList<Floor> floors = new ArrayList<Floor>();

    /** The store's partner promotion (Onyo); only its active flag is shown. */
    public static class Promotion {
        public boolean active;
    }

    public Store() {
    }

    public Store(JSONObject json) {
        id = json.optInt("id");
        name = str(json, "nome");
        food = json.optBoolean("alimentacao");
        area = str(json, "area");
        luc = str(json, "luc");
        categoria = str(json, "categoria");
        address = str(json, "endereco");
        detalhes = str(json, "detalhes");
        logoPath = str(json, "logo");
        imagePath = str(json, "imagem");
        cardapio = json.optBoolean("cardapio");
        hasShowcase = json.optBoolean("tem_vitrine");
        hasPromotion = json.optBoolean("tem_promocao");
        hasCoupon = json.optBoolean("tem_cupom");
        // promotion stays null when "promocao_onyo" is missing or not an object; writeToParcel
        // encodes that null as -1.
        JSONObject promo = json.optJSONObject("promocao_onyo");
        if (promo != null) {
            promotion = new Promotion();
            promotion.active = promo.optBoolean("ativa");
        }
    }

    /**
     * Returns null rather than "" for a missing key or JSON null, so callers can tell "not sent"
     * from an empty text.
     */
    static String str(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /** The floors as stored in the "pisos" column: [{"id":1,"nome":"Piso 1","ordem":1}]. */
    public String floorsJson() {
        JSONArray array = new JSONArray();
        for (Floor floor : floors) {
            array.put(floor.toJson());
        }
        return array.toString();
    }

    public void setFloorsJson(String text) {
        // A fresh list replaces the old floors before parsing. Malformed text therefore leaves
        // only the floors parsed before the error, or none, never the previous list.
        floors = new ArrayList<Floor>();
        try {
            // A null argument is treated as "[]" and gives an empty list.
            JSONArray array = new JSONArray(text == null ? "[]" : text);
            for (int i = 0; i < array.length(); i++) {
                floors.add(new Floor(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Only id is compared, so two stores parsed without an "id" key both get 0 from optInt and
        // count as equal.
        return other instanceof Store && ((Store) other).id == id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes.
        return id;
    }

    public Store(Parcel in) {
        id = in.readInt();
        name = in.readString();
        food = in.readInt() == 1;
        area = in.readString();
        luc = in.readString();
        categoria = in.readString();
        address = in.readString();
        detalhes = in.readString();
        logoPath = in.readString();
        imagePath = in.readString();
        cardapio = in.readInt() == 1;
        hasShowcase = in.readInt() == 1;
        hasPromotion = in.readInt() == 1;
        hasCoupon = in.readInt() == 1;
        // Three states: -1 means no promotion, 1 an active one, 0 an inactive one, matching the
        // value written in writeToParcel.
        int promo = in.readInt();
        if (promo >= 0) {
            promotion = new Promotion();
            promotion.active = promo == 1;
        }
        favorite = in.readInt() == 1;
        distancia = in.readFloat();
        latitude = in.readFloat();
        longitude = in.readFloat();
        floorId = in.readInt();
        floorUrl = in.readString();
        // The last value written is the floors' JSON text; setFloorsJson rebuilds the list from
        // it.
        setFloorsJson(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(food ? 1 : 0);
        dest.writeString(area);
        dest.writeString(luc);
        dest.writeString(categoria);
        dest.writeString(address);
        dest.writeString(detalhes);
        dest.writeString(logoPath);
        dest.writeString(imagePath);
        dest.writeInt(cardapio ? 1 : 0);
        dest.writeInt(hasShowcase ? 1 : 0);
        dest.writeInt(hasPromotion ? 1 : 0);
        dest.writeInt(hasCoupon ? 1 : 0);
        // Encodes the three promotion states, since a nullable object cannot be written as a plain
        // int.
        dest.writeInt(promotion == null ? -1 : promotion.active ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeFloat(distancia);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeInt(floorId);
        dest.writeString(floorUrl);
        // floorsJson always returns array text, "[]" when there are no floors, so the reader never
        // gets null here from this writer.
        dest.writeString(floorsJson());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
