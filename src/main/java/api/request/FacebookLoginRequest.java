/*
 * Logs a customer in with a Facebook token: the Facebook token and a second token are posted as a
 * UTF-8 form, and the cliente object of the reply becomes a Customer. A reply without cliente
 * fails with code -1001. HTTP 401 maps to -401 without a message, and 400 maps to -400 with the
 * server's errors joined by newlines. Other statuses go to the superclass check.
 */
package api.request;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import model.Customer;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookLoginRequest extends ApiRequest {
    /**
     * Both token fields are public and left unset by the constructor, so they must be assigned
     * before getBody runs.
     */
    public String facebookToken;
    public String token;

    public FacebookLoginRequest(ConnectionListener listener, String authToken) {
        super(listener, authToken);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/facebook.json";
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // The reply is parsed twice, once for this check and once to read cliente, and isNull
            // also treats a JSON null value as missing.
            if (new JSONObject(response).isNull("cliente")) {
                throw new ErroConexaoException(-1001);
            }
            JSONObject json = new JSONObject(response).getJSONObject("cliente");
            return new Customer(json);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String error) {
        try {
            if (statusCode == 401) {
                throw new ErroConexaoException(-401);
            } else if (statusCode == 400) {
                JSONObject errors = new JSONObject(error);
                // An absent errors array makes getJSONArray throw JSONException, which the catch
                // below rethrows as is, so no -400 exception is raised in that case.
                JSONArray array = errors.getJSONArray("errors");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    if (i != 0) builder.append("\n");
                    builder.append(array.get(i).toString());
                }
                throw new ErroConexaoException(-400, builder.toString());
            } else {
                super.checkHttpError(statusCode, error);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fb_token", facebookToken));
        params.add(new BasicNameValuePair("token", token));

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
