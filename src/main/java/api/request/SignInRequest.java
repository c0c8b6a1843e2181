/*
 * Logs a customer in by posting login, password and a token as a UTF-8 form to
 * /conta/sign_in.json, never cached, and turns the cliente object of the reply into a Customer.
 * HTTP 401 maps to -401, and 400 maps to -400 with the server's errors joined by newlines. Other
 * statuses go to the superclass check.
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

public final class SignInRequest extends ApiRequest {
    /**
     * login, password and token are not set by the constructor and must be assigned before getBody
     * runs.
     */
    public String login;
    public String password;
    public String token;
    public String lastResponse;

    public SignInRequest(ConnectionListener listener, String authToken) {
        super(listener, authToken);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/sign_in.json";
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // The raw reply is kept before any parsing, so it stays available even when the reply
            // lacks cliente or is not valid JSON.
            lastResponse = response;
            // A null or missing cliente fails with -1001 instead of a JSONException.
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
                JSONArray array = errors.getJSONArray("errors");
                String msg = "";
                for(int i = 0; i < array.length(); i++) {
                    // Newlines go only between entries, so ["a","b"] becomes a, a newline, then b.
                    // An absent errors array throws JSONException, which is rethrown in place of
                    // the -400 exception.
                    if (i != 0) msg += "\n";
                    msg += array.get(i).toString();
                }

                throw new ErroConexaoException(-400, msg);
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
        params.add(new BasicNameValuePair("login", login));
        params.add(new BasicNameValuePair("senha", password));
        params.add(new BasicNameValuePair("token", token));

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
