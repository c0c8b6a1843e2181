/*
 * Describes a GET request for issued parking coupons under the fixed segment "wps". It parses the
 * reply, a JSON array of issued-coupon objects, into IssuedCoupon instances, each linked to its
 * Coupon. getResult hands back the value held in the inherited result field as a list.
 */
package api.request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.coupon.ListCouponsCallback;
import model.Coupon;
import model.IssuedCoupon;

public final class ParkingCouponRequest extends ApiRequest {
    public final String segment;

    public ParkingCouponRequest(ListCouponsCallback callback, String context) {
        super(callback, context);
        // Set once here and read only by getPath, which gives
        // /api/v1/cupons_emitidos/estacionamento/wps.json.
        segment = "wps";
    }

    @Override
    public final Integer doInBackground(Void... paramArrayOfParams) {
        return super.doInBackground(paramArrayOfParams);
    }

    @Override
    public final Object getResult() {
        // The cast is unchecked, so it does not verify the element type at run time.
        return (List<IssuedCoupon>) result;
    }

    @Override
    public final String getPath() {
        return "/api/v1/cupons_emitidos/estacionamento/" + segment + ".json";
    }

    @Override
    public final void onPostExecute(Integer response) {
        super.onPostExecute(response);
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONArray json = new JSONArray(response);

            ArrayList<IssuedCoupon> vouchers = new ArrayList<>();

            for (int i = 0; i < json.length(); i++) {
                JSONObject voucherJSON = json.getJSONObject(i);
                IssuedCoupon voucher = new IssuedCoupon(voucherJSON);

                // Unlike the other coupon parsers, this one requires "cupom" on every element and
                // attaches no store to the coupon.
                Coupon coupon = new Coupon(voucherJSON.getJSONObject("cupom"));
                voucher.coupon = coupon;

                vouchers.add(voucher);
            }

            return vouchers;
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
