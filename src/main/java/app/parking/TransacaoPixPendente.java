package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Date;

/**
 * A Pix charge of a WPS ticket waiting to be paid: the copy-and-paste code, its QR code, when it
 * was issued and until when the car may leave.
 */
public final class TransacaoPixPendente implements Parcelable {
    public TicketData ticket;
    public String codigoPix;
    public String qrCode;
    public Date dataPix;
    public String idTransacao;
    public Date saidaAte;

    public TransacaoPixPendente() {
    }

    /**
     * Reads the gateway's answer to a Pix charge (dates in epoch milliseconds).
     */
    public TransacaoPixPendente(JSONObject json) {
        codigoPix = json.optString("codigoPix", null);
        qrCode = json.optString("qrCode", null);
        idTransacao = json.optString("idTransacao", null);
        dataPix = !json.isNull("dataPix") ? new Date(json.optLong("dataPix")) : null;
        // An explicit null saidaAte still gives the epoch: PixPaymentFragment reads
        // saidaAte.getTime() unchecked once the Pix is paid.
        saidaAte = json.has("saidaAte") ? new Date(json.optLong("saidaAte")) : null;
    }

    private TransacaoPixPendente(Parcel in) {
        ticket = in.readParcelable(TicketData.class.getClassLoader());
        codigoPix = in.readString();
        qrCode = in.readString();
        dataPix = readDate(in);
        idTransacao = in.readString();
        saidaAte = readDate(in);
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == -1 ? null : new Date(time);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(ticket, flags);
        out.writeString(codigoPix);
        out.writeString(qrCode);
        out.writeLong(dataPix != null ? dataPix.getTime() : -1);
        out.writeString(idTransacao);
        out.writeLong(saidaAte != null ? saidaAte.getTime() : -1);
    }

    public static final Creator<TransacaoPixPendente> CREATOR = new Creator<TransacaoPixPendente>() {
        @Override
        public TransacaoPixPendente createFromParcel(Parcel in) { return new TransacaoPixPendente(in); }

        @Override
        public TransacaoPixPendente[] newArray(int size) { return new TransacaoPixPendente[size]; }
    };
}
