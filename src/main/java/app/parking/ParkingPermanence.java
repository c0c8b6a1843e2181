/*
 * Holds a paid parking stay read from JSON and passes it between components as a Parcelable. JSON
 * parsing goes through readFromJson, which the JSON constructor also uses, and always leaves paid
 * false; only a parcel can restore paid as true. The parcel layout starts with paid as an int,
 * followed by the ten strings, and the Parcel constructor reads them back in that order.
 */
package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingPermanence implements Parcelable
{
  public String ticket;                  // Ticket
  public String entryDateTime;           // Date/time of entry
  public String expiryDateTime;          // Expiration date/time
  public String registrationDateTime;    // Date/time of registration
  public String amountPaid;              // Amount paid
  public String rpsNumber;               // RPS Number
  public String nfceQrCode;              // NFC-e QR-Code
  public String tag;                     // Tag
  public String creditCardToken;         // Token associated with the credit card
  public String notes;                   // Notes
  /**
   * Not read from JSON. The JSON constructor sets it to false, and the Parcel constructor restores
   * it from the parcel's leading int.
   */
  public boolean paid;
  
  public static final Creator<ParkingPermanence> CREATOR = new Creator() {
      public final Object createFromParcel(Parcel parcel) {
          return new ParkingPermanence(parcel);
      }

      public final Object[] newArray(int size) {
          return new ParkingPermanence[size];
      }
  };

  public ParkingPermanence() {
  }

  public final void readFromJson(JSONObject json) throws JSONException {
    JSONObject paymentJson;
    // Accepts either a wrapper that holds permanencia_pagamento or the payment object itself, and
    // reads both shapes with the same code below.
    if (!json.isNull("permanencia_pagamento")) {
      paymentJson = json.getJSONObject("permanencia_pagamento");
    } else {
      paymentJson = json;
    }
    // ticket, the three date fields, valor_pago, rps_numero and tag are required and throw
    // JSONException when absent. Only the QR code and the card token default to empty strings.
    this.ticket = paymentJson.getString("ticket");
    this.entryDateTime = paymentJson.getString("entrada_datahora");
    this.expiryDateTime = paymentJson.getString("validade_datahora");
    this.registrationDateTime = paymentJson.getString("registro_datahora");
    this.amountPaid = paymentJson.getString("valor_pago");
    if (!paymentJson.isNull("nfce_qrcode")) {
      this.nfceQrCode = paymentJson.getString("nfce_qrcode");
    } else {
      this.nfceQrCode = "";
    }
    if (!paymentJson.isNull("cartao_credito_token")) {
      this.creditCardToken = paymentJson.getString("cartao_credito_token");
    } else {
      this.creditCardToken = "";
    }
    this.rpsNumber = paymentJson.getString("rps_numero");
    this.tag = paymentJson.getString("tag");
    // notes has no JSON key, so it is reset to empty on every read.
    this.notes = "";
  }

  public ParkingPermanence(final JSONObject json) throws JSONException {
    this.readFromJson(json);
    this.paid = false;
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.paid ? 1 : 0);
    out.writeString(this.ticket);
    out.writeString(this.entryDateTime);
    out.writeString(this.expiryDateTime);
    out.writeString(this.registrationDateTime);
    out.writeString(this.amountPaid);
    out.writeString(this.rpsNumber);
    out.writeString(this.nfceQrCode);
    out.writeString(this.tag);
    out.writeString(this.creditCardToken);
    out.writeString(this.notes);
  }

  public ParkingPermanence(Parcel parcel) {
    boolean paidFlag = true;
    // Only a positive int reads as paid; 0 or anything lower reads as unpaid. writeToParcel writes
    // 1 or 0.
    if (parcel.readInt() <= 0) {
      paidFlag = false;
    }
    this.paid = paidFlag;
    this.ticket = parcel.readString();
    this.entryDateTime = parcel.readString();
    this.expiryDateTime = parcel.readString();
    this.registrationDateTime = parcel.readString();
    this.amountPaid = parcel.readString();
    this.rpsNumber = parcel.readString();
    this.nfceQrCode = parcel.readString();
    this.tag = parcel.readString();
    this.creditCardToken = parcel.readString();
    this.notes = parcel.readString();
  }
}
