/*
 * Builds a NEPOS parking ticket from the "nepos" JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor reads every key with a fallback, so absent keys
 * give empty strings, "0,00" for the amount and 1 for the capture type. ticket and
 * parkingTicketType are never read from JSON and stay "" and 0 unless a caller sets them. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so a field
 * added or moved must change in both.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A NEPOS parking ticket as answered inside "nepos" by POST /consulta/estacionamento: ticket
 * number, entry date and time, amount owed as pt-BR text ("1.000,50"), the validation time and
 * parking card id the payment must echo, the capture type and the accepted card brands.
 */
public class ParkingSession implements Parcelable {

    /**
     * Starts as "" because the JSON constructor never assigns it; the Parcel constructor
     * overwrites it with whatever was written, possibly null.
     */
    public String ticket = "";
    public String ticketNumber;
    public String entryDate;
    public String entryTime;
    public String valueText;
    public String validationDateTime;
    public String parkingCardId;
    public String encryptedCard;
    public String acceptedBrands;
    public int captureType;
    public int parkingTicketType;

    public ParkingSession(JSONObject nepos) {
        ticketNumber = nepos.optString("numeroCartao", "");
        entryDate = nepos.optString("dataEntrada", "");
        entryTime = nepos.optString("horaEntrada", "");
        valueText = nepos.optString("valor", "0,00");
        validationDateTime = nepos.optString("dataHoraValidar", "");
        parkingCardId = nepos.optString("idCardEstacionamento", "");
        encryptedCard = nepos.optString("cartaoCriptografado", "");
        acceptedBrands = nepos.optString("bandeiras", "");
        // optInt also accepts a numeric string such as "2"; a missing or non-numeric value gives
        // 1.
        captureType = nepos.optInt("tipoCaptura", 1);
    }

    /**
     * Mirrors writeToParcel field by field: nine strings, then two ints. Reading one out of order
     * shifts every later value.
     */
    protected ParkingSession(Parcel in) {
        ticket = in.readString();
        ticketNumber = in.readString();
        entryDate = in.readString();
        entryTime = in.readString();
        valueText = in.readString();
        validationDateTime = in.readString();
        parkingCardId = in.readString();
        encryptedCard = in.readString();
        acceptedBrands = in.readString();
        captureType = in.readInt();
        parkingTicketType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; keep the two lists aligned.
        dest.writeString(ticket);
        dest.writeString(ticketNumber);
        dest.writeString(entryDate);
        dest.writeString(entryTime);
        dest.writeString(valueText);
        dest.writeString(validationDateTime);
        dest.writeString(parkingCardId);
        dest.writeString(encryptedCard);
        dest.writeString(acceptedBrands);
        dest.writeInt(captureType);
        dest.writeInt(parkingTicketType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParkingSession> CREATOR = new Creator<ParkingSession>() {
        @Override
        public ParkingSession createFromParcel(Parcel in) {
            return new ParkingSession(in);
        }

        @Override
        public ParkingSession[] newArray(int size) {
            return new ParkingSession[size];
        }
    };
}
