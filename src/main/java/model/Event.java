package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A mall event ({"evento": {...}} of /eventos.json). Dates are yyyy-MM-dd strings. details is null
 * for an event known only by id and name (push, geofence), which makes the screen fetch it.
 */
public class Event implements Parcelable {
    public int id;
    public String name, nome;
    public String description, descricao, details;
    public String dataInicio, startDate, dataFim, endDate;
    public String image, imageUrl, urlImagem, imagePath;
    public String url, textoBotao, tipoAbertura;
    public JSONObject json = new JSONObject();

    public Event() {
    }

    public Event(JSONObject json) {
        this.json = json;
        id = json.optInt("id");
        name = nome = Coupon.str(json, "nome");
        description = descricao = details = Coupon.str(json, "descricao");
        dataInicio = startDate = Coupon.str(json, "data_inicio");
        dataFim = endDate = Coupon.str(json, "data_fim");
        image = imageUrl = urlImagem = imagePath = Coupon.str(json, "imagem");
        url = json.optString("url", "");
        textoBotao = Coupon.str(json, "texto_botao");
        tipoAbertura = Coupon.str(json, "tipo_abertura");
    }

    /** The start date, or "?" when the event has a single date (no start, or start equal to end). */
    public final String dataInicioFormatada() {
        if (dataInicio == null || dataInicio.isEmpty() || dataInicio.equals(dataFim)) {
            return "?";
        }
        return dataInicio;
    }

    public Event(Parcel in) {
        this(Coupon.parse(in.readString()));
        id = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
