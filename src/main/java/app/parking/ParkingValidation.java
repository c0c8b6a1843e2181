/*
 * Holds a parking validation request and its payment, read from a nested JSON response, and passes
 * it between components as a Parcelable. readFromJson walks the root object, its sessaoValidacao
 * object and that object's estacionamento, then the root's transacao object with its
 * formaPagamento and recibo parts; every key is optional. readPaymentJson updates only the
 * integration id, the amount paid and the transaction date, from a flatter payment object.
 * processed starts false on both JSON paths and can only come back as true from a parcel.
 */
package app.parking;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingValidation implements Parcelable
{
	public String mediaId;                // Media ID
	public String integrationId;          // Integration ID
	public String validationDateTime;     // Date and time of validation

	public String entryDateTime;          // Date and time of entry

	public String name;                   // Establishment name
	public String address;                // Address
	public String municipalRegistration;  // Municipal registration
	public String cnpj;                   // CNPJ

	public String amountPaid;             // Amount paid
	public String paymentDate;            // Date of payment
	public String transactionDate;        // Transaction date
	public String authorizationCode;  // Transaction authorization code

	public String receiptNumber;          // Receipt number
	public String receiptSeries;          // Receipt series
	/**
	 * Set to 0 when statusPedidoValidacao is absent or null.
	 */
	public int validationStatus;        // Validation status
	public boolean processed;

	public static final Creator<ParkingValidation> CREATOR = new Creator() {
		public final Object createFromParcel(Parcel in) {
			return new ParkingValidation(in);
		}

		public final Object[] newArray(int size) {
			return new ParkingValidation[size];
		}
	};

	/**
	 * Leaves all string fields null until readFromJson or readPaymentJson is called.
	 */
	public ParkingValidation() {
		this.processed = false;
	}

	public final void readFromJson(JSONObject json) throws JSONException {
		if (!json.isNull("dataPagamento")) {
			this.paymentDate = json.getString("dataPagamento");
		} else {
			this.paymentDate = "";
		}
		if (!json.isNull("identificacaoIntegracao")) {
			this.integrationId = json.getString("identificacaoIntegracao");
		} else {
			this.integrationId = "";
		}
		if (!json.isNull("statusPedidoValidacao")) {
			this.validationStatus = json.getInt("statusPedidoValidacao");
		} else {
			this.validationStatus = 0;
		}

		// An absent nested object is replaced by an empty JSONObject. Every isNull check below is
		// then true, and each field falls back to an empty string instead of throwing.
		JSONObject sessionJson = new JSONObject();
		if (!json.isNull("sessaoValidacao")) {
			sessionJson = json.getJSONObject("sessaoValidacao");
		}
		if (!sessionJson.isNull("identificacaoMidia")) {
			this.mediaId = sessionJson.getString("identificacaoMidia");
		} else {
			this.mediaId = "";
		}
		if (!sessionJson.isNull("dataHoraAValidar")) {
			this.validationDateTime = sessionJson.getString("dataHoraAValidar");
		} else {
			this.validationDateTime = "";
		}
		if (!sessionJson.isNull("dataHoraEntrada")) {
			this.entryDateTime = sessionJson.getString("dataHoraEntrada");
		} else {
			this.entryDateTime = "";
		}

		JSONObject parkingJson = new JSONObject();
		// estacionamento sits inside sessaoValidacao, so when the session object is absent the
		// parking fields are empty too.
		if (!sessionJson.isNull("estacionamento")) {
			parkingJson = sessionJson.getJSONObject("estacionamento");
		}
		if (!parkingJson.isNull("endereco")) {
			this.address = parkingJson.getString("endereco");
		} else {
			this.address = "";
		}
		if (!parkingJson.isNull("ccm")) {
			this.municipalRegistration = parkingJson.getString("ccm");
		} else {
			this.municipalRegistration = "";
		}
		if (!parkingJson.isNull("cnpj")) {
			this.cnpj = parkingJson.getString("cnpj");
		} else {
			this.cnpj = "";
		}
		if (!parkingJson.isNull("nome")) {
			this.name = parkingJson.getString("nome");
		} else {
			this.name = "";
		}

		// transacao is read from the root, not from the session object. formaPagamento and recibo
		// below are read from inside it.
		JSONObject transactionJson = new JSONObject();
		if (!json.isNull("transacao")) {
			transactionJson = json.getJSONObject("transacao");
		}
		if (!transactionJson.isNull("valorPago")) {
			// valorPago here is integer cents, so 1250 becomes "12.5".
			this.amountPaid = String.valueOf(transactionJson.getInt("valorPago") / 100.0);
		} else {
			this.amountPaid = "";
		}
		if (!transactionJson.isNull("dataTransacao")) {
			this.transactionDate = transactionJson.getString("dataTransacao");
		} else {
			this.transactionDate = "";
		}

		JSONObject paymentMethodJson = new JSONObject();
		if (!transactionJson.isNull("formaPagamento")) {
			paymentMethodJson = transactionJson.getJSONObject("formaPagamento");
		}
		if (!paymentMethodJson.isNull("codAutorizacao")) {
			this.authorizationCode = paymentMethodJson.getString("codAutorizacao");
		} else {
			this.authorizationCode = "";
		}

		JSONObject receiptJson = new JSONObject();
		if (!transactionJson.isNull("recibo")) {
			receiptJson = transactionJson.getJSONObject("recibo");
		}
		if (!receiptJson.isNull("numeroRecibo")) {
			this.receiptNumber = receiptJson.getString("numeroRecibo");
		} else {
			this.receiptNumber = "";
		}
		if (!receiptJson.isNull("serieRecibo")) {
			this.receiptSeries = receiptJson.getString("serieRecibo");
		} else {
			this.receiptSeries = "";
		}
	}

	/**
	 * Fills only integrationId, amountPaid and transactionDate and resets processed; every other
	 * field keeps its value. Here valorPago is stored as the string the JSON gives, not converted
	 * from cents as readFromJson does.
	 */
	public final void readPaymentJson(JSONObject json) throws JSONException {
		if (!json.isNull("identificacaoIntegracao")) {
			this.integrationId = json.getString("identificacaoIntegracao");
		} else {
			this.integrationId = "";
		}
		if (!json.isNull("valorPago")) {
			this.amountPaid = json.getString("valorPago");
		} else {
			this.amountPaid = "";
		}
		if (!json.isNull("dataTransacao")) {
			this.transactionDate = json.getString("dataTransacao");
		} else {
			this.transactionDate = "";
		}
		this.processed = false;
	}

	public ParkingValidation(JSONObject json) throws JSONException {
		this.readFromJson(json);
		this.processed = false;
	}

	public final int describeContents() {
		return 0;
	}

	/**
	 * Parcel layout: processed as an int, then mediaId and integrationId, then validationStatus as
	 * an int, then twelve strings. The Parcel constructor must read in this same order.
	 */
	public final void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(this.processed ? 1 : 0);
		parcel.writeString(this.mediaId);
		parcel.writeString(this.integrationId);
		parcel.writeInt(this.validationStatus);
		parcel.writeString(this.validationDateTime);
		parcel.writeString(this.transactionDate);
		parcel.writeString(this.entryDateTime);
		parcel.writeString(this.name);
		parcel.writeString(this.address);
		parcel.writeString(this.municipalRegistration);
		parcel.writeString(this.cnpj);
		parcel.writeString(this.receiptNumber);
		parcel.writeString(this.receiptSeries);
		parcel.writeString(this.paymentDate);
		parcel.writeString(this.amountPaid);
		parcel.writeString(this.authorizationCode);
	}

	public ParkingValidation(Parcel parcel) {
		// Any int above 0 reads as processed. writeToParcel writes 1 or 0.
		this.processed = parcel.readInt() <= 0 ? false : true;
		this.mediaId = parcel.readString();
		this.integrationId = parcel.readString();
		this.validationStatus = parcel.readInt();
		this.validationDateTime = parcel.readString();
		this.transactionDate = parcel.readString();
		this.entryDateTime = parcel.readString();
		this.name = parcel.readString();
		this.address = parcel.readString();
		this.municipalRegistration = parcel.readString();
		this.cnpj = parcel.readString();
		this.receiptNumber = parcel.readString();
		this.receiptSeries = parcel.readString();
		this.paymentDate = parcel.readString();
		this.amountPaid = parcel.readString();
		this.authorizationCode = parcel.readString();
	}
}
