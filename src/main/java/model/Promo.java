/*
 * Parses a promotion JSON object into paired alias fields (id/promoId, name/nome/title,
 * details/detalhe, image/imageUrl, easy/easyPromo), each group assigned the same value once during
 * parsing. The source object is kept in json so the promotion can be parcelled as text and parsed
 * again. On the Parcel path the JSON text is read first and rebuilt through the JSON constructor.
 * Then id, name, imageUrl, image and easy are overwritten with the values written after it. Later
 * changes to those five fields survive a round trip; changes to any other field, including their
 * aliases, do not.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A promotion ({"promo": {...}} of /promos.json and /promos/<id>.json). detalhe is null for a
 * promotion known only by id and name (push, geofence), which makes the screen fetch it.
 */
public class Promo implements Parcelable {
    public int id, promoId;
    public String name, nome, title;
    public String description, details, detalhe;
    public String image, imageUrl, bannerUrl;
    public String validity;
    public String siteLabel, siteUrl, openMode;
    /** Partner flows: EasyPromo, early registration (antecipado) and Be Sistemas. */
    public boolean easy, easyPromo, antecipado, beSistemas;
    public boolean exigeCadastro, cpfRequired;
    /** Registration data handed to the partner when exigeCadastro is set. */
    public JSONObject dados;
    public Store store;
    /**
     * Starts as an empty object so writeToParcel still has text to write for a Promo made with the
     * no-argument constructor.
     */
    public JSONObject json = new JSONObject();

    public Promo() {
    }

    public Promo(JSONObject json) {
        this.json = json;
        id = promoId = json.optInt("id");
        name = nome = title = Coupon.str(json, "nome");
        description = Coupon.str(json, "descricao");
        details = detalhe = Coupon.str(json, "detalhes");
        image = imageUrl = Coupon.str(json, "imagem");
        bannerUrl = Coupon.str(json, "banner");
        validity = Coupon.str(json, "validade");
        siteLabel = Coupon.str(json, "texto_site");
        siteUrl = Coupon.str(json, "url_site");
        openMode = Coupon.str(json, "tipo_abertura");
        easy = easyPromo = json.optBoolean("easy_promo");
        antecipado = json.optBoolean("antecipado");
        beSistemas = json.optBoolean("be_sistemas");
        exigeCadastro = json.optBoolean("exige_cadastro");
        cpfRequired = json.optBoolean("exige_cpf");
        dados = json.optJSONObject("dados");
        // If "loja" is present but not an object, getJSONObject throws. The exception is printed,
        // store stays null and the rest of the promotion keeps its parsed values.
        try {
            // isNull is true both for a missing key and for JSON null, so either case skips the
            // store.
            if (!json.isNull("loja")) {
                store = new Store(json.getJSONObject("loja"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Promo(Parcel in) {
        // The JSON constructor runs first and sets every field. The reads below must follow the
        // order of writeToParcel: string, int, string, string, string, int.
        this(Coupon.parse(in.readString()));
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        image = in.readString();
        easy = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(image);
        // Booleans travel as 1 or 0 because Parcel has no boolean write here.
        dest.writeInt(easy ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Promo> CREATOR = new Creator<Promo>() {
        @Override
        public Promo createFromParcel(Parcel in) {
            return new Promo(in);
        }

        @Override
        public Promo[] newArray(int size) {
            return new Promo[size];
        }
    };
}
