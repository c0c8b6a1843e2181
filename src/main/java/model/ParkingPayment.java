/*
 * Holds one Linkc parking payment and parcels it. Both the JSON constructor and parse() go through
 * read(), which unwraps an optional "permanencia_pagamento" object, and parse() also flags the
 * result as a payment just made. Amounts and dates stay as the strings the API sent, defaulting to
 * "" or "0".
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A Linkc parking payment (receipt), either from the statement GET /permanencia_pagamentos or from
 * the reply to the payment POST. Items may come wrapped in "permanencia_pagamento".
 */
public class ParkingPayment implements Parcelable {

    public String ticketNumber = "";
    public String entryDate = "";
    public String exitDate = "";
    public String paymentDate = "";
    public String paidValue = "0";
    public String fee = "0";
    public String rps = "";
    public String cpfCnpj = "";
    public String documento = "";
    public String cartaoCriptografado = "";
    /** True for the receipt of a payment just made, false for a statement item. */
    public boolean isParking;
    public boolean processed;

    public ParkingPayment() {
    }

    public ParkingPayment(JSONObject json) {
        read(json);
    }

    /** Reads the reply of a payment: the receipt of a parking payment just made. */
    public void parse(JSONObject json) {
        read(json);
        // Set after read() so that reading does not clear it; the JSON constructor never sets it,
        // which leaves it false for statement items.
        isParking = true;
    }

    private void read(JSONObject json) {
        // Accepts both the wrapped and the bare object, e.g. {"permanencia_pagamento": {"ticket":
        // "123", "valor_pago": "5.00"}} gives ticketNumber "123", paidValue "5.00" and fee "5.00".
        JSONObject item = json.optJSONObject("permanencia_pagamento");
        if (item == null)
            item = json;
        ticketNumber = item.optString("ticket", "");
        entryDate = item.optString("entrada_datahora", "");
        exitDate = item.optString("validade_datahora", "");
        paymentDate = item.optString("registro_datahora", "");
        paidValue = item.optString("valor_pago", "0");
        // After a read, fee always holds the same text as paidValue.
        fee = paidValue;
        rps = item.optString("rps_numero", "");
        cpfCnpj = item.optString("cpf_cnpj", "");
        // documento and processed are not touched here, so a later parse() keeps their current
        // values.
        cartaoCriptografado = item.optString("cartao_credito_token", "");
    }

    protected ParkingPayment(Parcel in) {
        // Reads twelve values in the order writeToParcel writes them, with each boolean carried as
        // the int 1 or 0.
        ticketNumber = in.readString();
        entryDate = in.readString();
        exitDate = in.readString();
        paymentDate = in.readString();
        paidValue = in.readString();
        fee = in.readString();
        rps = in.readString();
        cpfCnpj = in.readString();
        documento = in.readString();
        cartaoCriptografado = in.readString();
        isParking = in.readInt() == 1;
        processed = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticketNumber);
        dest.writeString(entryDate);
        dest.writeString(exitDate);
        dest.writeString(paymentDate);
        dest.writeString(paidValue);
        dest.writeString(fee);
        dest.writeString(rps);
        dest.writeString(cpfCnpj);
        dest.writeString(documento);
        dest.writeString(cartaoCriptografado);
        dest.writeInt(isParking ? 1 : 0);
        dest.writeInt(processed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingPayment> CREATOR = new Creator<ParkingPayment>() {
        @Override
        public ParkingPayment createFromParcel(Parcel in) {
            return new ParkingPayment(in);
        }

        @Override
        public ParkingPayment[] newArray(int size) {
            return new ParkingPayment[size];
        }
    };
}
