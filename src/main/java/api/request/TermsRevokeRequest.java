/*
 * Posts a terms-revocation timestamp to a caller-supplied path and turns the cliente object of the
 * reply into a Customer. The ParceirosActivity is handed to the superclass where other requests
 * pass their ConnectionListener. Both 400 and 422 replies become one -400 exception with the
 * server's errors joined by newlines. Other statuses go to the superclass check.
 */
package api.request;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import model.Customer;
import util.DateFormatter;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TermsRevokeRequest extends ApiRequest {
    public final long revokedTermsAt;
    public final String token;
    public final String path;

    public TermsRevokeRequest(ParceirosActivity activity, String authToken, String path, long revokedTermsAt, String token) {
        super(activity, authToken);
        this.path = path;
        this.revokedTermsAt = revokedTermsAt;
        this.token = token;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        // Unlike the other methods here, this one lets JSONException out as declared, and a reply
        // without cliente throws it.
        JSONObject json = new JSONObject(response).getJSONObject("cliente");
        return new Customer(json);
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // A revokedTermsAt of zero or below sends an empty form, with no termo_revogado_em pair.
        if (revokedTermsAt > 0) {
            params.add(new BasicNameValuePair("termo_revogado_em", DateFormatter.formatDate(revokedTermsAt)));
        }

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public final void checkHttpError(int statusCode, String error) {
        try {
            if (statusCode == 400 || statusCode == 422) {
                JSONObject json = new JSONObject(error);
                StringBuilder builder = new StringBuilder();

                JSONArray errors = json.getJSONArray("errors");
                // Every entry but the last gets a trailing newline and the last is appended bare,
                // so ["a","b"] gives a, a newline, then b.
                for (int i = 0; i < errors.length() - 1; i++) {
                    builder.append(errors.getString(i)).append('\n');
                }
                builder.append(errors.getString(errors.length() - 1));

                // A 422 reply is reported with code -400 as well.
                throw new ErroConexaoException(-400, builder.toString());
            } else {
                super.checkHttpError(statusCode, error);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
