/*
 * Builds a GET for the coupons related to the one in couponId and turns the JSON array reply into
 * a map holding one list under "cupons". Each array entry wraps its coupon in a "cupom" object,
 * and a non-null "loja" inside it becomes the coupon's store. Parse failures leave through
 * sneakyThrow unchanged.
 */
package api.request;

import java.util.ArrayList;
import java.util.HashMap;

import model.Coupon;
import model.Store;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponRelatedRequest extends ApiRequest {

	/**
	 * Must be set before getPath is called; a null id is formatted into the path as the text
	 * "null".
	 */
	public String couponId;

	public CouponRelatedRequest(ConnectionListener listener, String cookie) {
		super(listener, cookie);
	}

	@Override
	public final String getPath() {
		return "/api/v3/cupons/" + couponId + "/relacionados.json";
	}

	@Override
	public final Object parseResponse(String result) {
		try {
			JSONArray jArray = new JSONArray(result);
			HashMap<String, ArrayList<Coupon>> response = new HashMap<String, ArrayList<Coupon>>();

			ArrayList<Coupon> coupons = new ArrayList<Coupon>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jCoupon = jArray.getJSONObject(i).getJSONObject("cupom");
				Coupon coupon = new Coupon(jCoupon);
				if (!jCoupon.isNull("loja")) {
					JSONObject jStore = jCoupon.getJSONObject("loja");
					Store store = new Store(jStore);
					coupon.store = store;
				}
				coupons.add(coupon);
			}
			response.put("cupons", coupons);
			return response;
		} catch (Throwable t) {
			// A checked JSONException leaves with its own type even though parseResponse declares
			// none.
			throw sneakyThrow(t);
		}
	}

	@Override
	public final String getMethod() {
		return "GET";
	}

	@Override
	public final HttpEntity getBody() {
		return null;
	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
