/*
 * Parses a parking session status JSON object, in which every key is optional, into strings and
 * carries it as a Parcelable. Missing or null keys become empty strings rather than null, so all
 * eight fields are non-null after JSON parsing. Money arrives as integer cents and is stored as a
 * decimal string; the amount to pay is also kept as the raw cents string.
 */
package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingSessionStatus implements Parcelable
{
  public String mediaId;
  public String amountToPay;
  public String amountToPayCents;
  public String amountPaid;
  public String validationDateTime;
  public String entryDateTime;
  public String sessionOpenTime;
  public String sessionExpireTime;
  
  public static final Creator<ParkingSessionStatus> CREATOR = new Creator() {
      public final Object createFromParcel(Parcel parcel) {
          return new ParkingSessionStatus(parcel);
      }

      public final Object[] newArray(int size) {
          return new ParkingSessionStatus[size];
      }
  };

  public ParkingSessionStatus(final JSONObject json) throws JSONException {
    if (!json.isNull("identificacaoMidia")) {
      this.mediaId = json.getString("identificacaoMidia");
    } else {
      this.mediaId = "";
    }
    // valorAPagar is integer cents. For 1250, amountToPay is "12.5" and amountToPayCents is
    // "1250". For 1200, the double prints as "12.0". A value that can't be read as an int throws
    // JSONException.
    if (!json.isNull("valorAPagar")) {
      this.amountToPay = String.valueOf(json.getInt("valorAPagar") / 100.0);
      this.amountToPayCents = String.valueOf(json.getInt("valorAPagar"));
    } else {
      this.amountToPay = "";
      this.amountToPayCents = "";
    }
    if (!json.isNull("valorPago")) {
      // Uses the same cents conversion as above, but keeps no cents string for the amount paid.
      this.amountPaid = String.valueOf(json.getInt("valorPago") / 100.0);
    } else {
      this.amountPaid = "";
    }
    if (!json.isNull("dataHoraAValidar")) {
      this.validationDateTime = json.getString("dataHoraAValidar");
    } else {
      this.validationDateTime = "";
    }
    if (!json.isNull("dataHoraEntrada")) {
      this.entryDateTime = json.getString("dataHoraEntrada");
    } else {
      this.entryDateTime = "";
    }
    // The session open and expiry times are copied as strings, without any parsing or validation.
    if (!json.isNull("horaAberturaSessao")) {
      this.sessionOpenTime = json.getString("horaAberturaSessao");
    } else {
      this.sessionOpenTime = "";
    }
    if (!json.isNull("horaExpiracaoSessao")) {
      this.sessionExpireTime = json.getString("horaExpiracaoSessao");
    } else {
      this.sessionExpireTime = "";
    }
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel out, int flags) {
    out.writeString(this.mediaId);
    out.writeString(this.amountToPay);
    out.writeString(this.amountToPayCents);
    out.writeString(this.amountPaid);
    out.writeString(this.validationDateTime);
    out.writeString(this.entryDateTime);
    out.writeString(this.sessionOpenTime);
    out.writeString(this.sessionExpireTime);
  }

  /**
   * Reads the eight strings in the order writeToParcel wrote them.
   */
  public ParkingSessionStatus(Parcel parcel) {
    this.mediaId = parcel.readString();
    this.amountToPay = parcel.readString();
    this.amountToPayCents = parcel.readString();
    this.amountPaid = parcel.readString();
    this.validationDateTime = parcel.readString();
    this.entryDateTime = parcel.readString();
    this.sessionOpenTime = parcel.readString();
    this.sessionExpireTime = parcel.readString();
  }
}
