/*
 * Posts a reservation code to cancel the reservation of an issued coupon, which the path
 * identifies by coupon code. For a 400 reply, the errors array is joined into a single message for
 * a -400 error. When the body cannot be read that way, a bare -400 is thrown instead. Every other
 * status is handled by the parent class.
 */
package api.request;

import androidx.annotation.NonNull;

import app.coupon.CancelCouponReservationCallback;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponCancelRequest extends ApiRequest {

    public final String couponCode;
    public final String reservationCode;

    public CouponCancelRequest(CancelCouponReservationCallback callback, String accessToken, String codigo,
            String reservationCode) {
        super(callback, accessToken);
        this.couponCode = codigo;
        this.reservationCode = reservationCode;
    }

    @Override
    @NonNull
    public final String getMethod() {
        return "POST";
    }

    @Override
    @NonNull
    public final String getPath() {
        // couponCode is inserted as it is, with no URL encoding.
        return "/api/v1/cupons_emitidos/" + couponCode + "/cancelar_reserva.json";
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("codigo_reserva", reservationCode));
        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }

    @Override
    public final void checkHttpError(int statusCode, String error) throws ErroConexaoException, JSONException {
        if (statusCode == 400) {
            try {
                // Example: {"errors":["a","b"]} gives "a\nb". The -400 thrown inside the try is
                // not a JSONException, so it passes through the catch. Only parse failures,
                // including an empty array, reach the fallback.
                JSONArray errors = new JSONObject(error).getJSONArray("errors");
                StringBuilder msg = new StringBuilder();
                for (int i = 0; i < errors.length() - 1; i++) {
                    msg.append(errors.getString(i));
                    msg.append("\n");
                }
                msg.append(errors.getString(errors.length() - 1));
                throw new ErroConexaoException(-400, msg.toString());
            } catch (JSONException jsonException) {
                throw new ErroConexaoException(-400);
            }
        } else {
            super.checkHttpError(statusCode, error);
        }

    }
}
