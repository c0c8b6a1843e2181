/*
 * Reserves an issued coupon: it posts a reservation code as a form field to the coupon's
 * reservar.json path. On a 400 reply it builds a -400 error from the errors array, one message per
 * line, or throws a bare -400 when that array is missing, empty or unreadable. The other statuses
 * are left to the parent class. The doInBackground and onPostExecute overrides only delegate to
 * the parent.
 */
package api.request;

import androidx.annotation.NonNull;

import app.coupon.ReserveCouponCallback;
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

public final class ReserveCouponRequest extends ApiRequest {

    public final String couponCode;
    public final String reservationCode;

    public ReserveCouponRequest(ReserveCouponCallback callback, String linkcToken, String codigo, String reservationCode) {
        super(callback, linkcToken);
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
        // couponCode is concatenated into the path unencoded; for example, code "X1" gives
        // /api/v1/cupons_emitidos/X1/reservar.json.
        return "/api/v1/cupons_emitidos/" + couponCode + "/reservar.json";
    }

    @Override
    public final Integer doInBackground(Void... params) {
        return super.doInBackground(params);
    }

    @Override
    public final void onPostExecute(Integer i) {
        super.onPostExecute(i);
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
                // Example: {"errors":["a","b","c"]} gives "a\nb\nc". The loop stops one element
                // early so that the last message has no trailing newline.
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
