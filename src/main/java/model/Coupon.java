package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

/**
 * A coupon offered by the mall or a store, read from the {"cupom": {...}} object of the coupon
 * endpoints. The screens read it under several names, so the synonyms below hold the same value.
 */
public class Coupon implements Parcelable {
    public int id;
    /** Deep-link key of the coupon (GET /api/v1/cupons/chave/<key>.json). */
    public String code;
    public String name, nome, title, titulo;
    public String image, imagem, imageUrl, imagePath;
    /** padrao, instantaneo or fidelidade. */
    public String type, tipo, mode, operation;
    public String partner;
    public String integrationType;
    public boolean soldOut, esgotado;
    public boolean issued;
    public String observation, observacao;
    public String text;
    public Campaign campanha;
    public Store store, loja;
    public Date endDate;
    public Promotion promotion;
    public int points;
    /** The object this coupon was read from, kept so it can be parcelled. */
    public JSONObject json = new JSONObject();

    /** Parking promotion attached to a WPS coupon. */
    public static final class Promotion {
        public String title, description, wpsDiscountId, imagePath;
    }

    public Coupon() {
    }

    public Coupon(JSONObject json) {
        this.json = json;
        id = json.optInt("id");
        code = str(json, "chave");
        name = nome = title = titulo = str(json, "titulo");
        image = imagem = imageUrl = imagePath = str(json, "imagem");
        type = tipo = mode = operation = str(json, "tipo");
        partner = str(json, "parceiro");
        integrationType = str(json, "tipo_integracao");
        soldOut = esgotado = json.optBoolean("esgotado");
        issued = json.optBoolean("emitido");
        observation = observacao = str(json, "observacao");
        points = json.optInt("pontos");
        endDate = date(str(json, "data_fim"));
        try {
            if (!json.isNull("campanha")) {
                campanha = new Campaign(json.getJSONObject("campanha"));
            }
            if (!json.isNull("loja")) {
                store = loja = new Store(json.getJSONObject("loja"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject p = json.optJSONObject("promocao");
        if (p != null) {
            promotion = new Promotion();
            promotion.title = str(p, "titulo");
            promotion.description = str(p, "descricao");
            promotion.wpsDiscountId = str(p, "id_desconto_wps");
            promotion.imagePath = str(p, "imagem");
        }
    }

    public final boolean usesPoints() {
        return points > 0;
    }

    public final int getPoints() {
        return points;
    }

    /** Logo of the partner that runs the coupon, 0 when there is none. */
    public final int getPartnerLogoResource() {
        return "wps".equals(integrationType) ? R.drawable.mb_ico_estacionamento_powered_wps : 0;
    }

    public static String str(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /** Dates come as yyyy-MM-dd (optionally followed by a time); null when absent or malformed. */
    public static Date date(String value) {
        if (value == null || value.length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    public static JSONObject parse(String value) {
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public Coupon(Parcel in) {
        this(parse(in.readString()));
        // Fields a caller may set after parsing (push and alert coupons are built field by field).
        id = in.readInt();
        name = in.readString();
        text = in.readString();
        mode = in.readString();
        imageUrl = in.readString();
        operation = in.readString();
        image = in.readString();
        issued = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(mode);
        dest.writeString(imageUrl);
        dest.writeString(operation);
        dest.writeString(image);
        dest.writeInt(issued ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
