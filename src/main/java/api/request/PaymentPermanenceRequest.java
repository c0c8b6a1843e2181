/*
 * Fetches the payment records for one ticket tag with an authenticated GET and returns them as a
 * list of ParkingPayment, all requested in a single page.
 */
package api.request;

import android.app.Application;

import model.ParkingPayment;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentPermanenceRequest extends AuthenticatedRequest {

	public String tag;

	public PaymentPermanenceRequest(ConnectionListener connectionListener, Application app, String ticketId) {
		super(connectionListener, app);
		this.tag = ticketId;
	}

	@Override
	public final HttpEntity getBody() {
		return null;
	}

	@Override
	public final String getPath() {
		// The tag is concatenated without URL encoding. per_page=10000 asks for up to 10000
		// records at once, so no further pages are requested.
		return "/permanencia_pagamentos?tag=" + tag + "&per_page=10000";
	}

	@Override
	public final String getMethod() {
		return "GET";
	}

	@Override
	public final Object parseResponse(String res) throws JSONException {
		JSONObject object = new JSONObject(res);
		// A missing "permanencia_pagamentos" array throws JSONException, and an empty one yields
		// an empty list.
		JSONArray array = object.getJSONArray("permanencia_pagamentos");

		ArrayList<ParkingPayment> parkingPayments = new ArrayList<ParkingPayment>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject parkingPaymentObject = array.getJSONObject(i);
			parkingPayments.add(new ParkingPayment(parkingPaymentObject));
		}

		return parkingPayments;
	}

}
