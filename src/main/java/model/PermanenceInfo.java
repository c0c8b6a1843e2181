package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A Linkc parking stay as answered by GET /permanencias?ticket=: {"permanencia": {"ticket",
 * "entrada_datahora", "valor_devido", "transacao", ...}}. numero is the ticket, entrada the entry
 * time, tarifa the amount still owed (a decimal string) and identificador the transaction the
 * payment must name.
 */
public class PermanenceInfo implements Parcelable {

    public String numero;
    public String entrada;
    public String tarifa;
    public String identificador;

    public PermanenceInfo(JSONObject json) {
        JSONObject permanencia = json.optJSONObject("permanencia");
        if (permanencia == null)
            permanencia = json;
        numero = permanencia.optString("ticket", "");
        entrada = permanencia.optString("entrada_datahora", "");
        tarifa = permanencia.optString("valor_devido", "0");
        identificador = permanencia.optString("transacao", "");
    }

    protected PermanenceInfo(Parcel in) {
        numero = in.readString();
        entrada = in.readString();
        tarifa = in.readString();
        identificador = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numero);
        dest.writeString(entrada);
        dest.writeString(tarifa);
        dest.writeString(identificador);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PermanenceInfo> CREATOR = new Creator<PermanenceInfo>() {
        @Override
        public PermanenceInfo createFromParcel(Parcel in) {
            return new PermanenceInfo(in);
        }

        @Override
        public PermanenceInfo[] newArray(int size) {
            return new PermanenceInfo[size];
        }
    };
}
