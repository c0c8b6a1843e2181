/*
 * Maps a NEPOS receipt JSON onto 25 string fields through one positional key table, and parcels
 * the same fields as a string array. KEYS, values() and set() must list the fields in the same
 * order, because the JSON constructor, writeToParcel and the Parcel constructor all go through
 * set() or values() by index. Missing or null keys become "", and success marks an entry built
 * from JSON.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A NEPOS parking receipt: the reply of POST /pagamento and each item of POST /lista/transacoes,
 * both with the same keys (nomeEstabelecimento, dataEntrada, valorPago, saidaAte, ...). In a
 * statement item, fee is the amount paid and exitDate the exit deadline.
 */
public class NeposStatementEntry implements Parcelable {

    /**
     * Each index matches a field in set(); valorPago and saidaAte appear twice, so index 23 (fee)
     * and 24 (exitDate) get the same values as amountPaid at 18 and exitBy at 17.
     */
    private static final String[] KEYS = {"nomeEstabelecimento", "enderecoEstabelecimento", "cnpjEstabelecimento",
            "ccm", "ieEstabelecimento", "codAutorizacao", "tid", "codBarras", "numeroCartao", "serie", "numeroRps",
            "operador", "dataEntrada", "horaEntrada", "dataPagamento", "horaPagamento", "periodoTotal", "saidaAte",
            "valorPago", "total", "nomeGateway", "pan", "cartaoCriptografado", "valorPago", "saidaAte"};

    public String establishmentName = "";
    public String establishmentAddress = "";
    public String establishmentCnpj = "";
    public String ccm = "";
    public String establishmentStateRegistration = "";
    public String authorizationCode = "";
    public String tid = "";
    public String barcode = "";
    public String cardNumber = "";
    public String series = "";
    public String rpsNumber = "";
    public String operator = "";
    public String entryDate = "";
    public String entryTime = "";
    public String paymentDate = "";
    public String paymentTime = "";
    public String totalPeriod = "";
    public String exitBy = "";
    public String amountPaid = "";
    public String total = "";
    public String gatewayName = "";
    public String pan = "";
    public String encryptedCard = "";
    public String fee = "";
    public String exitDate = "";
    /**
     * Only the JSON constructor sets it true; the no-argument constructor leaves it false.
     */
    public boolean success;

    public NeposStatementEntry() {
    }

    public NeposStatementEntry(JSONObject json) {
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++)
            values[i] = json.isNull(KEYS[i]) ? "" : json.optString(KEYS[i], "");
        set(values);
        success = true;
    }

    private String[] values() {
        // Same order as KEYS and set(); a new field must take the same index in all three.
        return new String[]{establishmentName, establishmentAddress, establishmentCnpj, ccm,
                establishmentStateRegistration, authorizationCode, tid, barcode, cardNumber, series, rpsNumber,
                operator, entryDate, entryTime, paymentDate, paymentTime, totalPeriod, exitBy, amountPaid, total,
                gatewayName, pan, encryptedCard, fee, exitDate};
    }

    private void set(String[] v) {
        establishmentName = v[0]; establishmentAddress = v[1]; establishmentCnpj = v[2]; ccm = v[3];
        establishmentStateRegistration = v[4]; authorizationCode = v[5]; tid = v[6]; barcode = v[7];
        cardNumber = v[8]; series = v[9]; rpsNumber = v[10]; operator = v[11]; entryDate = v[12];
        entryTime = v[13]; paymentDate = v[14]; paymentTime = v[15]; totalPeriod = v[16]; exitBy = v[17];
        amountPaid = v[18]; total = v[19]; gatewayName = v[20]; pan = v[21]; encryptedCard = v[22];
        fee = v[23]; exitDate = v[24];
    }

    protected NeposStatementEntry(Parcel in) {
        set(in.createStringArray());
        success = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(values());
        dest.writeInt(success ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NeposStatementEntry> CREATOR = new Creator<NeposStatementEntry>() {
        @Override
        public NeposStatementEntry createFromParcel(Parcel in) {
            return new NeposStatementEntry(in);
        }

        @Override
        public NeposStatementEntry[] newArray(int size) {
            return new NeposStatementEntry[size];
        }
    };
}
