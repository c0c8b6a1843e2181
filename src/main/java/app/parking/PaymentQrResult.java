/*
 * Parses a payment QR response from JSON into an error text, a QR code, a validity flag and an
 * amount, and compares results by the last three. Absent keys give empty strings, false or 0, so
 * qrCode is never null after JSON parsing.
 */
package app.parking;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentQrResult implements Serializable
{
  public String error;
  public String qrCode;
  public boolean valid;
  public double amount;

  public PaymentQrResult()
  {
  }
  
  public PaymentQrResult(final JSONObject json) throws JSONException
  {
    if (!json.isNull("erro")) 
    {
      this.error = json.getString("erro");
    }
    else 
    {
      this.error = "";
    }
    if (!json.isNull("qrCode")) 
    {
      this.qrCode = json.getString("qrCode");
    }
    else 
    {
      this.qrCode = "";
    }
    if (!json.isNull("valida")) 
    {
      this.valid = json.getBoolean("valida");
    }
    else 
    {
      this.valid = false;
    }
    if (!json.isNull("valor")) {
      // valor is integer cents, so 1250 becomes 12.5. The absent case gives 0.0.
      this.amount = json.getInt("valor") / 100.0;
    }
    else {
      this.amount = 0 / 100.0f;
    }
    if (!json.isNull("data")) {
      final long timestamp = json.getLong("data");
      if (timestamp != 0L) {
        new Date(timestamp);
      }
    }
    if (!json.isNull("cnpj")) {
      json.getString("cnpj");
    }
  }
  
  public final String getQrCode()
  {
    return this.qrCode;
  }
  
  @Override
  public final boolean equals(final Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    final PaymentQrResult result = (PaymentQrResult)obj;
    // Equality uses only qrCode, valid and amount. The error text is ignored, so two results that
    // differ only in their error are equal.
    return (this.qrCode.equals(result.qrCode) && this.valid == result.valid) && this.amount == result.amount;
  }
}
