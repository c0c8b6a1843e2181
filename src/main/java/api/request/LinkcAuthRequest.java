/*
 * Requests an access token from a separate login endpoint whose base URL comes from a string
 * resource. It posts an empty JSON object with Basic credentials built from two other string
 * resources. The token and exp fields of the reply are wrapped in an
 * AuthenticatedRequest.AccessToken, and a reply missing either one raises a JSONException through
 * rethrow.
 */
package api.request;

import android.app.Application;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class LinkcAuthRequest extends AppConfig {
    public Application application;

    public LinkcAuthRequest(TokenCallback listener, Application application) {
        super(listener);
        this.application = application;
    }

    @Override
    public final HttpEntity getBody() throws UnsupportedEncodingException {
        // The body is the literal {} in UTF-8, and the credentials travel only in the
        // Authorization header.
        return new StringEntity(new JSONObject().toString(), "UTF-8");
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String token = jsonObject.getString("token");
            String expiration = jsonObject.getString("exp");
            return new AuthenticatedRequest.AccessToken(token, expiration);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final String getPath() {
        return "/auth/login";
    }

    @Override
    public final String getUrl() {
        // getUrl is overridden so this request targets the base_url_linkc resource followed by
        // /auth/login.
        return application.getString(R.string.base_url_linkc) + getPath();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The user and password resources are joined as user:password, the form Basic
        // authentication expects before Base64 encoding.
        String userPass = application.getString(R.string.linkc_api_usuario) + ":" +
                application.getString(R.string.linkc_api_senha);
        // NO_WRAP: DEFAULT ends the text with a line break, which a header value cannot carry.
        String base64 = Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
        Map<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        headers.put("Authorization", String.format("Basic %s", base64));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
