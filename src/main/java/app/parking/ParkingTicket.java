/*
 * Holds a parking payment receipt parsed from JSON and passes it between components as a
 * Parcelable. The JSON constructor fills every field and requires only prepago. Absent keys get
 * empty strings, zero amounts, or a Date at epoch 0. Amounts arrive as integer cents and are
 * stored as floats in currency units. The parcel mixes strings, two longs for the dates, floats
 * and a byte, and the Parcel constructor must read them in exactly the order writeToParcel writes
 * them.
 */
package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingTicket implements Parcelable
{

public String status;              // Status
public String freeField;           // Free field
public String nfseQrCode;          // NFS-e QR-Code
public String nsu;                 // NSU
public String nfseNumber;          // NFS-e Number
public String nfseVerificationCode;// NFS-e verification code
public String authorizationCode;   // Authorization code
public float discount;             // Discount value
public float amountPaid;           // Amount paid
public Date date;                  // Data+Hour
public Date stayTime;              // Start permanence time

public String cpfCnpj;             // CPF/CNPJ customer
public String garageCnpj;          // Garage CNPJ
public String rps;                 // RPS

public String parkingName;         // Parking lot name
public String logoUrl;             // Parking lot logo link
public String ticket;              // Ticket number

public boolean prepaid;            // Prepaid?

public static final Parcelable.Creator<ParkingTicket> CREATOR = new Parcelable.Creator<ParkingTicket>()
{
public ParkingTicket createFromParcel(Parcel parcel)
{
	return new ParkingTicket(parcel);
}

public ParkingTicket[] newArray(int size)
{
	return new ParkingTicket[size];
}
};

public ParkingTicket()
{
}

@Override
public int describeContents()
{
return 0;
}

@Override
public void writeToParcel(Parcel out, int flags)
{
out.writeString(this.ticket);
out.writeString(this.rps);
out.writeString(this.cpfCnpj);
out.writeString(this.logoUrl);
out.writeString(this.parkingName);
out.writeString(this.garageCnpj);

// A null date is written as 0, so after a round trip it comes back as a Date at epoch 0, not null.
// The JSON constructor uses the same value for absent dates.
out.writeLong(this.stayTime == null ? 0 : this.stayTime.getTime());
out.writeLong(this.date == null ? 0 : this.date.getTime());
out.writeFloat(this.amountPaid);
// prepaid is written as a single byte, 1 or 0. The reader treats any nonzero byte as true.
out.writeByte((byte) (this.prepaid ? 1 : 0));
out.writeFloat(this.discount);

out.writeString(this.authorizationCode);
out.writeString(this.nfseVerificationCode);
out.writeString(this.nfseNumber);
out.writeString(this.nsu);
out.writeString(this.nfseQrCode);
out.writeString(this.freeField);
out.writeString(this.status);
}

/**
 * Expects the exact layout writeToParcel produces: six strings, two longs, a float, a byte, a
 * float, then seven strings.
 */
public ParkingTicket(Parcel in)
{
this.ticket = in.readString();
this.rps = in.readString();
this.cpfCnpj = in.readString();
this.logoUrl = in.readString();
this.parkingName = in.readString();
this.garageCnpj = in.readString();

// The dates are never left null here: each long becomes a Date, including epoch 0.
this.stayTime = new Date(in.readLong());
this.date = new Date(in.readLong());
this.amountPaid = in.readFloat();
this.prepaid =  in.readByte() != 0 ? true : false;
this.discount = in.readFloat();

this.authorizationCode = in.readString();
this.nfseVerificationCode = in.readString();
this.nfseNumber = in.readString();
this.nsu = in.readString();
this.nfseQrCode = in.readString();
this.freeField = in.readString();
this.status = in.readString();
}

public ParkingTicket(JSONObject obj) throws JSONException
{
// prepago is the only required key. getBoolean throws JSONException when it is absent or can't be
// read as a boolean.
this.prepaid = obj.getBoolean("prepago");
if (!obj.isNull("ticket")) {
	this.ticket = obj.getString("ticket");
} else {
	this.ticket = "";
}
// data and permanencia are taken as epoch milliseconds, because they go straight into new
// Date(long).
if (!obj.isNull("data")) {
	long timestamp = obj.getLong("data");
	this.date = new Date(timestamp);
} else {
	this.date = new Date(0);
}
if (!obj.isNull("permanencia")) {
	long timestamp = obj.getLong("permanencia");
	this.stayTime = new Date(timestamp);
} else {
	this.stayTime = new Date(0);
}
if (!obj.isNull("cnpjGaragem")) {
	this.garageCnpj = obj.getString("cnpjGaragem");
} else {
	this.garageCnpj = "";
}
if (!obj.isNull("rps")) {
	this.rps = obj.getString("rps");
} else {
	this.rps = "";
}
if (!obj.isNull("cpfCnpj")) {
	this.cpfCnpj = obj.getString("cpfCnpj");
} else {
	this.cpfCnpj = "";
}
if (!obj.isNull("linkLogoGaragem")) {
	this.logoUrl = obj.getString("linkLogoGaragem");
} else {
	this.logoUrl = "";
}
if (!obj.isNull("estaticonamento")) {
	this.parkingName = obj.getString("estaticonamento");
} else {
	this.parkingName = "";
}
// valorPago is in cents, so 1250 becomes 12.5f. An absent value gives 0 / 100.0f, which is 0.0f.
if (!obj.isNull("valorPago")) {
	this.amountPaid = (float) obj.getInt("valorPago") / 100.0f;
} else {
	this.amountPaid = (float) 0 / 100.0f;
}
// valorDesconto uses the same cents-to-units conversion as valorPago.
if (!obj.isNull("valorDesconto")) {
	this.discount = (float) obj.getInt("valorDesconto") / 100.0f;
} else {
	this.discount = (float) 0 / 100.0f;
}
if (!obj.isNull("codigoAutorizacao")) {
	this.authorizationCode = obj.getString("codigoAutorizacao");
} else {
	this.authorizationCode = "";
}
if (!obj.isNull("nfseCodigoVerificacao")) {
	this.nfseVerificationCode = obj.getString("nfseCodigoVerificacao");
} else {
	this.nfseVerificationCode = "";
}
if (!obj.isNull("nfseNumero")) {
	this.nfseNumber = obj.getString("nfseNumero");
} else {
	this.nfseNumber = "";
}
if (!obj.isNull("nsu")) {
	this.nsu = obj.getString("nsu");
} else {
	this.nsu = "";
}
if (!obj.isNull("nfseQrCode")) {
	this.nfseQrCode = obj.getString("nfseQrCode");
} else {
	this.nfseQrCode = "";
}
if (!obj.isNull("campoLivre")) {
	this.freeField = obj.getString("campoLivre");
} else {
	this.freeField = "";
}
if (!obj.isNull("status")) {
	this.status = obj.getString("status");
} else {
	this.status = "";
}
}
}
