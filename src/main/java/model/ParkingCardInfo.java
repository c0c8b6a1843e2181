/*
 * Holds a prepaid parking card's query or recharge result and parcels all nine fields. The JSON
 * constructor fills only number, holder, balance, receipt and message; paymentAccepted, rps,
 * rpsSeries and errorCode keep their defaults until they are set directly.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A prepaid parking card: the "consulta" object of GET /consultarCartao (number, holder, balance)
 * or, filled by the recharge request, of GET /creditarCartao (receipt, RPS, message).
 */
public class ParkingCardInfo implements Parcelable {

    /**
     * String fields start as "", so an object built with the no-argument constructor has no null
     * text.
     */
    public String cardNumber = "";
    public String holderName = "";
    public double balance;
    public String receipt = "";
    public String message = "";
    public boolean paymentAccepted;
    public String rps = "";
    public String rpsSeries = "";
    public int errorCode;

    public ParkingCardInfo() {
    }

    public ParkingCardInfo(JSONObject json) {
        cardNumber = json.optString("numeroCartao", "");
        holderName = json.optString("nomeTitular", "");
        // A missing or non-numeric saldo gives 0 rather than NaN, because the fallback is passed
        // explicitly.
        balance = json.optDouble("saldo", 0);
        receipt = json.optString("comprovante", "");
        message = json.optString("mensagem", "");
    }

    protected ParkingCardInfo(Parcel in) {
        // The order must mirror writeToParcel exactly, with the boolean carried as the int 1 or 0.
        cardNumber = in.readString();
        holderName = in.readString();
        balance = in.readDouble();
        receipt = in.readString();
        message = in.readString();
        paymentAccepted = in.readInt() == 1;
        rps = in.readString();
        rpsSeries = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeString(holderName);
        dest.writeDouble(balance);
        dest.writeString(receipt);
        dest.writeString(message);
        dest.writeInt(paymentAccepted ? 1 : 0);
        dest.writeString(rps);
        dest.writeString(rpsSeries);
        dest.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingCardInfo> CREATOR = new Creator<ParkingCardInfo>() {
        @Override
        public ParkingCardInfo createFromParcel(Parcel in) {
            return new ParkingCardInfo(in);
        }

        @Override
        public ParkingCardInfo[] newArray(int size) {
            return new ParkingCardInfo[size];
        }
    };
}
