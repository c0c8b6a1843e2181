/*
 * Describes a GET request for loyalty coupons and parses the reply, a bare JSON array, into a list
 * of Coupon objects with their stores attached where the reply gives them. Parse failures are
 * rethrown unchanged.
 */
package api.request;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import model.Coupon;
import model.Store;

public final class LoyaltyCouponRequest extends ApiRequest {
    public LoyaltyCouponRequest(ConnectionListener callback, String context) {
        super(callback, context);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/api/v1/fidelidade/cupons.json";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONArray json = new JSONArray(response);

            ArrayList<Coupon> coupons = new ArrayList<>();

            // An empty array yields an empty list. Each element must wrap its coupon under
            // "cupom", or getJSONObject throws and the whole parse fails.
            for (int i = 0; i < json.length(); i++) {
                JSONObject couponJSON = json.getJSONObject(i).getJSONObject("cupom");
                Coupon coupon = new Coupon(couponJSON);
                // The store is set only when "loja" is present and not JSON null.
                if (!couponJSON.isNull("loja")) {
                    JSONObject storeJSON = couponJSON.getJSONObject("loja");
                    coupon.store = new Store(storeJSON);
                }
                coupons.add(coupon);
            }

            return coupons;
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
