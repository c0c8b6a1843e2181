/*
 * Holds one parking debt, read from the nested permanencia object of a JSON response, and carries
 * it between Android components as a Parcelable. All values are kept as the strings the JSON
 * gives. writeToParcel and the Parcel constructor must handle the seven fields in the same order,
 * because a parcel stores no field names.
 */
package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingDebt implements Parcelable
{
    public String ticket;
    public String entryDateTime;
    public String expiryDateTime;
    public String totalAmount;
    public String amountPaid;
    public String amountDue;
    public String transaction;
    
    public static final Creator<ParkingDebt> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new ParkingDebt(parcel);
        }

        public final Object[] newArray(int size) {
            return new ParkingDebt[size];
        }
    };
    
    public ParkingDebt(final JSONObject json) throws JSONException
    {
        // Every key except transacao is required. A missing permanencia object, or any missing
        // value in it, throws JSONException.
        final JSONObject jsonObject = json.getJSONObject("permanencia");
        this.ticket = jsonObject.getString("ticket");
        this.entryDateTime = jsonObject.getString("entrada_datahora");
        this.expiryDateTime = jsonObject.getString("validade_datahora");
        this.totalAmount = jsonObject.getString("valor_total");
        this.amountPaid = jsonObject.getString("valor_pago");
        this.amountDue = jsonObject.getString("valor_devido");
        // A null or absent transacao becomes an empty string, so transaction is never null after
        // JSON parsing.
        if (!jsonObject.isNull("transacao"))
        {
            this.transaction = jsonObject.getString("transacao");
        }
        else 
        {
            this.transaction = "";
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.ticket);
        out.writeString(this.entryDateTime);
        out.writeString(this.expiryDateTime);
        out.writeString(this.totalAmount);
        out.writeString(this.amountPaid);
        out.writeString(this.amountDue);
        out.writeString(this.transaction);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Reordering either side shifts every
     * value after the change.
     */
    public ParkingDebt(Parcel parcel) {
        ticket = parcel.readString();
        entryDateTime = parcel.readString();
        expiryDateTime = parcel.readString();
        totalAmount = parcel.readString();
        amountPaid = parcel.readString();
        amountDue = parcel.readString();
        transaction = parcel.readString();
    }
}
