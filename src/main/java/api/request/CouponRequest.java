/*
 * Fetches one coupon by id with an uncached GET and turns the cupom object of the reply into a
 * Coupon, attaching a Store when the coupon carries a loja object. A 400 reply becomes an
 * exception with code -400 whose message joins the server's errors array line by line. Other
 * statuses go to the superclass check.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import model.Coupon;
import model.Store;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponRequest extends ApiRequest {
    public int couponId;

    public CouponRequest(ConnectionListener listener, String accessToken, int couponId) {
        super(listener, accessToken);
        this.couponId = couponId;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public String getPath() {
        // For couponId 42 the path is /api/v1/cupons/42.json.
        return "/api/v1/cupons/" + couponId + ".json";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response).getJSONObject("cupom");
            Coupon coupon = new Coupon(json);

            // A null or absent loja leaves coupon.store as the Coupon constructor left it.
            if (!json.isNull("loja")) {
                JSONObject store = json.getJSONObject("loja");
                coupon.store = new Store(store);
            }

            return coupon;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String error) {
        try {
            if (statusCode == 400) {
                JSONObject errors = new JSONObject(error);

                String message = "";

                // Without an errors array the exception is raised with an empty message. Otherwise
                // each entry becomes one line, so ["expired","used"] gives expired, a newline,
                // then used.
                if (!errors.isNull("errors")) {
                    JSONArray array = errors.getJSONArray("errors");
                    for (int i = 0; i < array.length(); i++) {
                        if (!message.isEmpty()) message += "\n";
                        message += array.getString(i);
                    }
                }

                throw new ErroConexaoException(-400, message);
            } else {
                super.checkHttpError(statusCode, error);
            }
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
