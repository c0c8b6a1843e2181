/*
 * Requests a password recovery for a login with a form-encoded POST to /conta/recuperar_senha.json
 * and returns the server's messages as one string. A 400 reply becomes an ErroConexaoException
 * whose text is built from the "errors" array in the same way. Other statuses go to the base
 * check. The activity passed in serves as the connection listener.
 */
package api.request;

import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PasswordRecoveryRequest extends ApiRequest {
    public String login;

    public PasswordRecoveryRequest(EntrarContaActivity activity, String login, String url) {
        super(activity, url);
        this.login = login;
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // The reply must be a JSON array whose elements are joined with newlines. ["a","b"]
            // gives a and b on separate lines, and an empty array gives "". Non-string elements
            // use their JSON text.
            JSONArray array = new JSONArray(response);
            String message = "";
            for (int i = 0; i < array.length(); i++) {
                if (i != 0) {
                    message = message + "\n";
                }
                message = new StringBuilder(message).append(array.get(i).toString()).toString();
            }
            return message;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String response) {
        String erro;
        try {
            if (statusCode == 400) {
                // A 400 body must be an object with an "errors" array. Otherwise the JSONException
                // from here propagates in place of the -400 error.
                JSONArray errors = new JSONObject(response).getJSONArray("errors");
                erro = "";
                for (int i = 0; i < errors.length(); i++) {
                    if (i != 0) {
                        erro = erro + "\n";
                    }
                    erro = new StringBuilder(erro).append(errors.get(i).toString()).toString();
                }
                throw new ErroConexaoException(-400, erro);
            }
            super.checkHttpError(statusCode, response);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final String getPath() {
        return "/conta/recuperar_senha.json";
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new BasicNameValuePair("login", login));
        return new UrlEncodedFormEntity(arrayList, "UTF-8");
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Propagates the original throwable unchanged; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
